/*
 * Plugin contract for one group of formula functions, returning that group's FunctionDef array
 * together with the group's name; text, logic and extension functions can each live in their own
 * container.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.FunctionDef;

/**
 * 函数容器
 * <p/>
 * 函数同一归纳为组，可以根据需要定义一组或者多组函数，每一组函数也可以包含若干个具体函数。
 * 比如文本函数可以放在一个组，逻辑函数可以放在另一个组，扩展函数也可以放在一个单独的组
 */
public interface FunctionDefContainer extends Mutable {
    int CURRENT_LEVEL = 1;

    String MARK_STRING = "FunctionGroup";

    /**
     * 获取函数容器包含的函数
     *
     * @return
     */
    FunctionDef[] getFunctionDefs();

    /**
     * 获取构造函数容器名称
     *
     * @return
     */
    String getGroupName();
}
