/*
 * Plugin contract for memory guarding: it may interrupt work when the given conditions are met,
 * checks a servlet session before serving a request, and checks a data set against a numeric
 * limit.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MemoryAlarmProcessor extends Immutable {
    String MARK_STRING = "MemoryAlarmProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 处理内存超过阈值
     */
    void interruptIfConditionMet(Object... conditions);

    /**
     * 会话检查
     * @param req servlet请求
     * @param res servlet回复
     * @return
     */
    boolean doSessionCheck(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * 数据集检查
     * @param limit
     */
    void doDSLimitCheck(int limit);

    /**
     * No-op default: it never interrupts, ignores the limit, answers false to every session check,
     * and reports a layer index of -1 alongside the interface's CURRENT_LEVEL.
     */
    MemoryAlarmProcessor EMPTY = new MemoryAlarmProcessor() {
        @Override
        public int layerIndex() {
            return -1;
        }

        @Override
        public void interruptIfConditionMet(Object... conditions) {

        }

        @Override
        public boolean doSessionCheck(HttpServletRequest req, HttpServletResponse res) {
            return false;
        }

        @Override
        public void doDSLimitCheck(int limit) {
        }

        @Override
        public int currentAPILevel() {
            return CURRENT_LEVEL;
        }
    };
}
