// Stand-in for the HR platform's org service (the platform can't be had): the HR root org is the
// bos_org row that has no parent.
package kd.hr.hbp.business.util;

import java.util.Arrays;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class OrgServiceUtil {
    public static long getHRRootOrgId() {
        return Arrays.stream(ORM.create().query("bos_org", new QFilter[0]))
                .filter(org -> org.get("parent") == null)
                .mapToLong(org -> (Long) org.getPkValue()).findFirst().orElse(0L);
    }
}
