// Stand-in for the business platform's resource manager (the platform can't be had): the given text.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
