// Stand-in for the business platform's app parameters (the platform can't be had): held per app id,
// org id and key; the host sets them.
package kd.bos.servicehelper.parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    private static final Map<List<Object>, Object> PARAMETERS = new HashMap<>();

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        return PARAMETERS.get(Arrays.asList(appParam.getAppId(), appParam.getOrgId(), key));
    }

    public static void saveAppParameter(AppParam appParam, String key, Object value) {
        PARAMETERS.put(Arrays.asList(appParam.getAppId(), appParam.getOrgId(), key), value);
    }
}
