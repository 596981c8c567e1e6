package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 数据字典: pairs of a stored value (model) and a shown text (view).
 */
public interface Dictionary extends XMLable, Serializable {

    /**
     * Names of the parameters the entries depend on.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * The entries as {@link MV}s, computed with the calculator (a new one when null).
     */
    Iterator entrys(Calculator calculator);

    /**
     * Drops what was computed, so the next entrys recomputes with the current parameters.
     */
    void reset();

    /**
     * The condition users filter the models with, null when none.
     */
    Condition getCondition();

    /**
     * One entry: model is the value stored, view the text shown.
     */
    class MV implements Serializable {
        private Object model;
        private Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        /**
         * Both model and view must match; hashCode uses the same two fields, so the two agree as
         * long as ComparatorUtils.equals agrees with each value's own hashCode.
         */
        public boolean equals(Object obj) {
            return obj instanceof MV
                    && ComparatorUtils.equals(model, ((MV) obj).model)
                    && ComparatorUtils.equals(view, ((MV) obj).view);
        }

        public int hashCode() {
            // For example, model hash 2 and view hash 3 give 2 * 31 + 3 = 65; a null counts as 0.
            return (model == null ? 0 : model.hashCode()) * 31 + (view == null ? 0 : view.hashCode());
        }
    }
}
