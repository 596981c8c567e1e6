/*
 * Base listener that registers itself with the PluginChangeTransponder singleton during
 * construction, so subclasses only describe what they want to hear. The constructor runs init and
 * then register. register asks registerInfo for a RegisterInfo and dispatches on its exact class
 * to one of the register methods, and each of those forwards to a matching add method on the
 * transponder. The nested RegisterInfo classes carry the targets: specific plugin ids, interface
 * tags, module tags, paired module and interface arrays, or everything. Because this runs in the
 * superclass constructor, subclass field initializers have not yet run when init and registerInfo
 * are called.
 */
package com.fr.stable.plugin.event;

/**
 * <pre>
 * 自动注册的 用于监听插件激活的监听器,最顶层的方法<br/>
 *
 * </pre>
 */
public abstract class AutoRegisterPluginActiveListener extends PluginActiveListener {

    /**
     * 构造函数,先初始化再注册
     */
    public AutoRegisterPluginActiveListener() {
        // init runs before register so that registerInfo can depend on state that init sets up.
        init();
        register();
    }

    /**
     * <pre>
     * 在构造函数中注册之前调用,里面需要写对本类的初始化行为<br/>
     * 应该是一个抽象方法,但是一些节点只需要注册无需初始化......
     *
     * </pre>
     */
    protected void init() {

    }

    /**
     * <pre>
     * <b>非同步方法</b>
     * 在这里注册自己的监听内容,注册部分就用一个方法了,统一用RegisterInfo来区分具体的注册内容<br/>
     * 构造函数会调用<code>register();</code>按返回的信息进行注册
     *
     * </pre>
     *
     * @return  注册信息
     */
    protected abstract RegisterInfo registerInfo();

    /**
     * <pre>
     * 按<code>registerInfo()</code>返回的注册信息的具体类型进行注册<br/>
     * 注册信息为空时不注册<br/>
     *
     * </pre>
     *
     */
    protected void register() {
        // A null RegisterInfo leaves the listener constructed but never added to the transponder.
        RegisterInfo info = registerInfo();
        if (info == null) {
            return;
        }
        // Dispatch compares exact classes, not instanceof, so an instance of a subclass of any
        // Register type matches no branch and nothing is registered.
        Class classInfo = info.getClass();

        if (RegisterAll.class.equals(classInfo)) {
            registerAll();
        } else if (RegisterSpecific.class.equals(classInfo)) {
            registerSpecificPlugin((RegisterSpecific) info);
        } else if (RegisterInterface.class.equals(classInfo)) {
            registerInterface((RegisterInterface) info);
        } else if (RegisterModule.class.equals(classInfo)) {
            registerModule((RegisterModule) info);
        } else if (RegisterModuleInterface.class.equals(classInfo)) {
            registerModuleInterface((RegisterModuleInterface) info);
        } else if (RegisterInterfaceModule.class.equals(classInfo)){
            registerInterfaceModule((RegisterInterfaceModule) info);
        }
    }

    /**
     * 注册信息
     */
    public interface RegisterInfo {

    }

    /**
     * <pre>
     * 把自己变成Listener后, 监听具体的plugin,一个或者多个,这样就不需要<br/>
     * 每次都if对比是否是自己所关注的插件事件了
     *
     * </pre>
     */
    public static class RegisterSpecific implements RegisterInfo {
        String[] pluginIds;

        /**
         * A null array becomes empty, so registration loops run zero times instead of throwing; a
         * non-null array is stored without copying.
         */
        public RegisterSpecific(String[] pluginIds) {
            if (pluginIds == null) {
                this.pluginIds = new String[0];
            } else {
                this.pluginIds = pluginIds;
            }
        }

        /**
         * Wraps one id; a null id is kept as a one-element array holding null.
         */
        public RegisterSpecific(String pluginId) {
            this(new String[]{pluginId});
        }

        public String[] getPluginIds() {
            return pluginIds;
        }
    }

    /**
     * <pre>
     * 把自己变成Listener后, 监听所有的声明为 interface 级别的插件变动事件
     *
     * </pre>
     */
    public static class RegisterInterface implements RegisterInfo {
        String[] interfaceTags;

        public RegisterInterface(String[] interfaceTags) {
            if (interfaceTags == null) {
                this.interfaceTags = new String[0];
            } else {
                this.interfaceTags = interfaceTags;
            }
        }

        public String[] getInterfaceTags() {
            return interfaceTags;
        }
    }

    /**
     * <pre>
     * 把自己变成Listener后, 监听具体module级别的插件变动事件,变成ModuleListener
     *
     * </pre>
     */
    public static class RegisterModule implements RegisterInfo {
        String[] moduleTags;

        public RegisterModule(String[] moduleTags) {
            if (moduleTags == null) {
                this.moduleTags = new String[0];
            } else {
                this.moduleTags = moduleTags;
            }
        }

        public String[] getModuleTags() {
            return moduleTags;
        }
    }

    /**
     * <pre>
     * 把自己变成Listener后, 监听具体module下的interface具体插件变动的事件
     *
     * </pre>
     */
    public static class RegisterModuleInterface implements RegisterInfo {

        private String[] moduleTags;
        String[][] moduleInterfaceTags;

        public RegisterModuleInterface(String moduleTag, String[] interfaceTags) {
            // A null module, or a null or empty interface list, falls back to empty arrays, and
            // nothing is registered.
            if (moduleTag == null || interfaceTags == null || 0 == interfaceTags.length) {
                defaultInit();
            } else {
                this.moduleTags = new String[1];
                this.moduleTags[0] = moduleTag;
                this.moduleInterfaceTags = new String[1][];
                this.moduleInterfaceTags[0] = interfaceTags;
            }
        }

        public RegisterModuleInterface(String[] moduleTags, String[][] moduleInterfaceTags) {

            // The arrays are parallel: moduleTags[i] names the module whose interfaces are
            // moduleInterfaceTags[i]. A null array or a length mismatch resets both to empty.
            if ((moduleTags == null) || (moduleInterfaceTags == null) || (moduleTags.length != moduleInterfaceTags.length)) {
                defaultInit();
            } else {
                this.moduleTags = moduleTags;
                this.moduleInterfaceTags = moduleInterfaceTags;
            }
        }
        private void defaultInit() {
            moduleTags = new String[0];
            moduleInterfaceTags = new String[0][0];
        }

        public String[][] getModuleInterfaceTags() {
            return moduleInterfaceTags;
        }

        public String[] getModuleTags() {
            return moduleTags;
        }
    }

    /**
     * <pre>
     * 把自己变成Listener后, 监听具体interface下的module具体插件变动的事件
     *
     * </pre>
     */
    public static class RegisterInterfaceModule implements RegisterInfo {

        private String[] interfaceTags;
        String[][] interfaceModuleTags;

        public RegisterInterfaceModule(String interfaceTag, String[] moduleTags) {
            // Same fallback as the module-interface case: a null tag, or a null or empty module
            // list, yields empty arrays.
            if (interfaceTag == null || moduleTags == null || moduleTags.length == 0) {
                defaultInit();
            } else {
                this.interfaceModuleTags = new String[1][];
                this.interfaceModuleTags[0] = moduleTags;
                this.interfaceTags = new String[1];
                this.interfaceTags[0] = interfaceTag;
            }
        }

        public RegisterInterfaceModule(String[] interfaceTags, String[][] interfaceModuleTags) {

            // interfaceTags[i] pairs with the module list at interfaceModuleTags[i]; unequal
            // lengths or a null array fall back to empty.
            if ((interfaceTags == null) || (interfaceModuleTags == null) || (interfaceTags.length != interfaceModuleTags.length)) {
                defaultInit();
            } else {
                this.interfaceTags = interfaceTags;
                this.interfaceModuleTags = interfaceModuleTags;
            }
        }

        private void defaultInit() {
            this.interfaceTags = new String[0];
            this.interfaceModuleTags = new String[0][0];
        }

        public String[][] getInterfaceModuleTags() {
            return interfaceModuleTags;
        }

        public String[] getInterfaceTags() {
            return interfaceTags;
        }
    }

    /**
     * <pre>
     * 把自己变成Listener后, 监听所有插件变动<br/>
     * 尽量像 <code>{@link AutoRegisterPluginActiveListener.RegisterSpecific}</code> 指定所需要监听的插件<br/>
     *
     *</pre>
     *
     */
    public static class RegisterAll implements RegisterInfo {

    }

    /**
     * One transponder call per id, e.g. {"a","b"} adds this listener twice, once under each id.
     */
    protected void registerSpecificPlugin(RegisterSpecific info) {
        for (String id : info.getPluginIds()) {
            PluginChangeTransponder.getInstance().addSpecificListener(id, this);
        }
    }

    /**
     * Each interface tag becomes its own interface-level registration.
     */
    protected void registerInterface(RegisterInterface info) {
        for (String interfaceTag : info.getInterfaceTags()) {
            PluginChangeTransponder.getInstance().addInterfaceLevelListener(this, interfaceTag);
        }
    }

    private void registerModuleInterface(RegisterModuleInterface info) {
        String[][] moduleInterfaceTags = info.getModuleInterfaceTags();
        String[] moduleTags = info.getModuleTags();
        // The loop bound comes from moduleInterfaceTags; the constructor's length check keeps
        // moduleTags[i] in range. Each module is registered once with its whole interface array.
        for (int i = 0; i < moduleInterfaceTags.length; i++) {
            String module =  moduleTags[i];
            String[] interfaces = moduleInterfaceTags[i];
            PluginChangeTransponder.getInstance().addModuleInterfaceLevelListener(this, module, interfaces);
        }
    }

    private void registerInterfaceModule(RegisterInterfaceModule module) {
        String[] interfaceTags = module.getInterfaceTags();
        String[][] interfaceModuleTags = module.getInterfaceModuleTags();
        // Inverse of the module-interface case: each interface is registered once per module, e.g.
        // interface X with modules {m1, m2} makes two calls, (m1, X) and (m2, X).
        for (int i = 0; i < interfaceModuleTags.length; i++) {
            String interfaceTag = interfaceTags[i];
            for (String moduleTag : interfaceModuleTags[i]) {
                PluginChangeTransponder.getInstance().addModuleInterfaceLevelListener(this, moduleTag, interfaceTag);
            }
        }
    }

    private void registerModule(RegisterModule info) {
        String[] moduleTags = info.getModuleTags();
        for (String moduleTag : moduleTags) {
            PluginChangeTransponder.getInstance().addModuleLevelListener(this, moduleTag);
        }
    }

    /**
     * Listens to every plugin change, with no filtering by id, module or interface.
     */
    private void registerAll() {
        PluginChangeTransponder.getInstance().addListener(this);
    }

}
