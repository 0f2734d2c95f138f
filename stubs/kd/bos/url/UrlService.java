// Stand-in for the business platform's URL service (the platform can't be had): the domain URL is
// the setting domain.contextUrl (a system property), empty when unset.
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }
}
