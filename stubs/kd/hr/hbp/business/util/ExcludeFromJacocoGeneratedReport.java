// Stand-in for the HR platform's coverage-report marker (the platform can't be had).
package kd.hr.hbp.business.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExcludeFromJacocoGeneratedReport {
}
