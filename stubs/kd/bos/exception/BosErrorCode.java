// Stand-in for the business platform's error codes (the platform can't be had).
package kd.bos.exception;

public enum BosErrorCode {
    paramError
}
