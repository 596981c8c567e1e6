/*
 * Removes reserved parameters from a parameter array. A parameter counts as reserved if its name
 * is a layer name, if its name is in ParameterConsts.ALL, or if the provider itself is one of the
 * session filter parameters.
 */
package com.fr.stable;

import com.fr.general.web.ParameterConsts;

/**
 * 过滤保留参数
 *
 */
public class EmbParaFilter {

    public EmbParaFilter() {

    }

    /**
     * A null array gives an empty array. The for-each loop reads the array reference once, so
     * assigning the trimmed result back to parameterProviders does not disturb the loop.
     */
    public static ParameterProvider[] filterEmbPara(ParameterProvider[] parameterProviders) {
        if (parameterProviders == null)
            return new ParameterProvider[0];
        for (ParameterProvider parameterProvider : parameterProviders) {
            if (isFREmbPara(parameterProvider))
                parameterProviders = ArrayUtils.removeElement(parameterProviders, parameterProvider);
        }
        return parameterProviders;
    }

    /**
     * 是否是FR的保留参数,包括$layer$类型
     *
     * @param para 参数
     * @return 是否是保留参数
     */
    public static boolean isFREmbPara(ParameterProvider para) {
        return isFRLayerTypePara(para) || isFRServerPara(para) || isFSFilterPara(para);
    }

    public static boolean isFRLayerTypePara(ParameterProvider para) {
        boolean isFRPara = false;
        if (para != null) {
            String paraName = para.getName();
            // One leading $ is stripped, so "$layer3" and "layer3" are checked the same way.
            if (paraName != null && paraName.startsWith("$"))
                paraName = paraName.substring(1);
            // After uppercasing, the name must be LAYER followed by a number that does not start
            // with 0. For example, "LAYER10" matches, while "LAYER0" and "LAYER" do not.
            isFRPara = paraName == null ? false : paraName.toUpperCase().matches("^LAYER[1-9]+\\d*$");
        }
        return isFRPara;
    }

    public static boolean isFRServerPara(ParameterProvider para) {
        return para == null ? false : ArrayUtils.contains(ParameterConsts.ALL, para.getName());
    }

    /**
     * 是否为filter内置参数
     */
    public static boolean isFSFilterPara(ParameterProvider para) {
        // The provider object itself is looked up in the filter parameters, not its name.
        return para == null ? false : ArrayUtils.contains(
                BaseSessionFilterParameterManager.getFilterParameters(), para);
    }


}
