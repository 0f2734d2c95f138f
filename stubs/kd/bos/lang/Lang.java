// Stand-in for the business platform's languages (the platform can't be had).
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
