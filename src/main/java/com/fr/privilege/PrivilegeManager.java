/*
 * Holds the platform's privilege settings: the root manager account and profile, the
 * authentication provider, the privilege filter, the post-login URL and an optional password
 * validator. readXML and writeXML persist these settings to privilege.xml. getProviderInstance
 * creates one shared provider lazily. A standalone node or cluster leader loads a local instance
 * from the file, and the leader also exposes it over RPC; a cluster member receives an RPC proxy
 * to the main service instead. An environment change clears the shared instance, so the next
 * access reloads it. Static helpers work on HTTP requests and sessions to build role strings,
 * check the root user and clear login state.
 */
package com.fr.privilege;

import com.fr.cluster.rpc.RPC;
import com.fr.data.NetworkHelper;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 此类代表用户权限控制，此类设计成单例的，其所有信息保存在privilege.xml中。
 *
 */
public class PrivilegeManager extends XMLFileManager implements Serializable, FCloneable, PrivilegeManagerProvider {
    public static final String XML_TAG = "PrivilegeManager";
    public static final String DEFAULTADMINNAME = "admin";//默认管理员
    public static final String DEFAULTADMINPASSWORD = "123456";//默认管理员密码

    /**
     * Separator for role strings. convertToString appends it after every role, and
     * getRoleFromAuthentication splits on it.
     */
    private static final String CONNECTOR = "&&";

    public static final long SYSADMINID = -999l;
    /**
     * Read from the fsSystemManagerPassSet attribute and written back unchanged by writeXML.
     */
    private boolean hasSetFSSystemManager = false;

    /**
     * Null until the first getProviderInstance call, and null again after envChanged. On a cluster
     * member it holds an RPC proxy, not a local object.
     */
    private static PrivilegeManagerProvider privilegeManager = null;

    /**
     * Optional. When set, getRootManagerPassword returns the encoded form. Only its class name is
     * persisted.
     */
    private PasswordValidator passwordValidator = null;//密码验证类

    public static final String ROOT_ROLE = "root";

    //下面是根用户,该用户以XML存放在privilege.xml文件中

    private String rootManagerName = DEFAULTADMINNAME;
    /**
     * Held in plain form in memory. readXML decodes it and writeXML encodes it with CodeUtils.
     * With the default name and password, isDemoRootUser stays true until either one changes.
     */
    private String rootManagerPassword = DEFAULTADMINPASSWORD;
    private String rootManagerRealname;
    private java.util.Date rootManagerBirthday;
    private boolean rootManagerMale;
    private String rootManagerMobile;
    private String rootManagerWorkphone;
    private String rootManagerEmail;


    /**
     * Used until an AP element in the file replaces it.
     */
    private AuthenticationProvider authenticationProvider =new NoAuthenticationProvider();

    /**
     * Default target after login, replaced by a ForwardUrl element when the file has one.
     */
    private String forwardUrl ="${servletURL}?op=fr_platform";

    /**
     * Null means no filter, and getPrivilegeFilterType then reports -1.
     */
    private PrivilegeFilter privilegeFilter = null;

    static {
        // Registered once, when the class loads, so every environment switch drops the cached
        // instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener(){
            public void envChanged(){
                PrivilegeManager.envChanged();
            }
         });
    }

    /**
     * 获取权限管理器的单例
     */
    public synchronized static PrivilegeManager getInstance() {
        // Returns the same shared object as getProviderInstance, cast to the concrete class.
        return (PrivilegeManager) getProviderInstance();
    }

    public synchronized static PrivilegeManagerProvider getProviderInstance() {
        // Synchronized on the class, so initialization runs once until envChanged resets the
        // field.
        if (privilegeManager == null) {
            // isClusterMember assigns privilegeManager in every branch, so the field is non-null
            // past this point. A member returns its proxy without reading the file, because the
            // main node owns the settings.
            if (isClusterMember()) {
                //集群中其他节点的处理
                return privilegeManager;
            }
            privilegeManager.readXMLFile();
            // An older privilege file gets a one-time migration, which runs in the background.
            if (!isAfterPrivilege705()) {
                compatibleOldVersion();
            }
        }
        return privilegeManager;
    }

    /**
     * Picks the instance by cluster state and stores it in privilegeManager. It returns true only
     * for a member.
     */
    private synchronized static boolean isClusterMember() {
        switch (BaseClusterHelper.getClusterState()) {
            case LEADER:
                privilegeManager = new PrivilegeManager();
                // The leader exposes its local instance so that members' RPC proxies reach it.
                RPC.registerSkeleton(privilegeManager);
                return false;
            case MEMBER:
                String ip = BaseClusterHelper.getMainServiceIP();
                privilegeManager = (PrivilegeManagerProvider) RPC.getProxy(PrivilegeManager.class, ip);
                return true;
            default:
                privilegeManager = new PrivilegeManager();
                return false;
        }
    }

    private static boolean isAfterPrivilege705() {
        try {
            // Opens privilege.xml a second time, separately from readXMLFile, only to read its XML
            // version in UTF-8.
            XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(
                    GeneralContext.getResourceStream("privilege.xml", false), "UTF-8"));
            return reader != null && reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION();
        } catch (Exception e) {
            // Any failure to open or parse the file counts as the newer format, so no migration
            // runs.
            return true;
        }
    }

    private static void compatibleOldVersion() {
        // Runs on its own thread, so getProviderInstance returns before the migration finishes.
        new Thread(new Runnable() {
            public void run() {
                AbstractAuthenticationProvider authentication = (AbstractAuthenticationProvider) privilegeManager.getAuthenticationProvider();
                try {
                    // Collects the name of every authority the provider lists. The set merges
                    // duplicate names.
                    Authority[] authoritys = authentication.listAuthorities();
                    HashSet<String> hashSet = new HashSet<String>();
                    for (int i = 0; i < authoritys.length; i++) {
                        hashSet.add(authoritys[i].getName());
                    }
                    PrivilegeFilter privilegeFilter = privilegeManager.getPrivilegeFilter();
                    // Only an AuthorityControlFilter takes part. Any other filter type, or no
                    // filter, is left as it is.
                    if (privilegeFilter instanceof AuthorityControlFilter) {
                        AuthorityControlFilter authorityControlFilter = (AuthorityControlFilter) privilegeFilter;
                        authorityControlFilter.joinAuthorityAllocationWithPrivilege(hashSet);
                        privilegeManager.setPrivilegeFilter(authorityControlFilter);
                    }
                } catch (Exception e) {
                    // Any exception inside the try is logged, and the migration stops, leaving the
                    // loaded settings in place.
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        }).start();
    }


    private static synchronized void envChanged() {
        // The next getProviderInstance call then builds a new instance and rereads the file.
        privilegeManager = null;
    }

    /**
     * 构造函数
     */
    private PrivilegeManager() {
    }

    public PasswordValidator getCustomPasswordValidatorProcessor() {
        return passwordValidator;
    }


    public void setCustomPasswordValidatorProcessor(PasswordValidator processor) {
        this.passwordValidator = processor;
    }

    /**
     * Compares the stored raw fields, not getRootManagerPassword, so a password validator does not
     * change the result.
     */
    public boolean isDemoRootUser() {
        return ComparatorUtils.equals(rootManagerName, DEFAULTADMINNAME) &&
                ComparatorUtils.equals(rootManagerPassword, DEFAULTADMINPASSWORD);
    }


    public boolean hasSetFSSystemPW() {
        return hasSetFSSystemManager;
    }

    public void setHasFSSystemPW(boolean hasFSSystemPW) {
        this.hasSetFSSystemManager = hasFSSystemPW;

    }

    /**
     * 功能节点 默认管理员修改管理员密码
     *
     * @return 功能节点 默认管理员的用户名
     */
    public String getRootManagerName() {
        return rootManagerName;
    }

    /**
     * 功能节点 默认管理员修改管理员密码
     *
     * @param rootManagerName 功能节点 默认管理员的用户名
     */
    public void setRootManagerName(String rootManagerName) {
        this.rootManagerName = rootManagerName;
    }

    /**
     * 功能节点 默认管理员修改管理员密码
     * 管理员 修改管理员密码
     *
     * @return 功能节点 默认管理员或管理的密码
     */
    public String getRootManagerPassword() {
        // With a validator set, this returns the encoded value, not the value
        // setRootManagerPassword stored.
        if (this.passwordValidator != null) {
            return this.passwordValidator.encodePassword(rootManagerPassword);
        }
        return rootManagerPassword;
    }

    /**
     * 设置 功能节点 默认管理员修改管理员密码
     *
     * @param rootManagerPassword 管理员密码
     */
    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    /**
     * 获取认证提供者
     *
     * @return 认证提供者
     */
    public AuthenticationProvider getAuthenticationProvider() {
        // Never returns null. A missing provider yields a fresh NoAuthenticationProvider on every
        // call, and it is not stored.
        return authenticationProvider != null ? this.authenticationProvider : new NoAuthenticationProvider();
    }


    /**
     * 设置认证提供者
     *
     * @param authenticationProvider 认证提供者
     */
    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /**
     * 功能节点  定制登陆Url
     * 获取用于登陆后跳转的URL
     *
     * @return 登陆后跳转的URL
     */
    public String getForwardUrl() {
        return forwardUrl;
    }

    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    /**
     * -1 stands for no filter; otherwise the filter's own ID is returned.
     */
    public int getPrivilegeFilterType() {
        if (privilegeFilter == null) {
            return -1;
        }
        return privilegeFilter.getID();
    }

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    /**
     * 读取XML文件
     *
     * @param reader XMLableReader对象
     */
    public void readXML(XMLableReader reader) {
        // The attribute pass fills the root profile. Absent attributes get defaults, so a missing
        // birthday becomes new Date(0), the epoch, and text fields become empty strings.
        if (reader.isAttr()) {
            hasSetFSSystemManager = reader.getAttrAsBoolean("fsSystemManagerPassSet", false);
            rootManagerRealname = reader.getAttrAsString("realname", StringUtils.EMPTY);
            rootManagerBirthday = new Date(reader.getAttrAsLong("birthday", 0));
            rootManagerMale = reader.getAttrAsBoolean("male", false);
            rootManagerMobile = reader.getAttrAsString("mobile", StringUtils.EMPTY);
            rootManagerWorkphone = reader.getAttrAsString("workphone", StringUtils.EMPTY);
            rootManagerEmail = reader.getAttrAsString("email", StringUtils.EMPTY);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("rootManagerName".equals(tagName)) {
                rootManagerName = reader.getElementValue();
            } else if ("rootManagerPassword".equals(tagName)) {
                // The file holds the encoded form. Decoding here keeps the field in the plain form
                // that writeXML encodes again.
                rootManagerPassword = CodeUtils.passwordDecode(reader.getElementValue());
            } else if ("ForwardUrl".equals(tagName)) {
                forwardUrl = reader.getElementValue();
            } else if (tagName.equals("AP")) {
                // The AP and PVFILTER elements are rebuilt by GeneralXMLTools as whatever XMLable
                // they describe, then cast to the expected type.
                authenticationProvider = (AuthenticationProvider) GeneralXMLTools.readXMLable(reader);
            } else if ("PVFILTER".equals(tagName)) {
                privilegeFilter = (PrivilegeFilter) GeneralXMLTools.readXMLable(reader);
            } else if ("PasswordValidator".equals(tagName)) {
                // Only the class name is stored, so the validator is created through its
                // no-argument constructor. On any failure, the error is logged at info level and
                // the previous validator stays in place.
                PasswordValidator customProcessor = null;
                String className = "";
                try {
                    className = reader.getAttrAsString("class", "");
                    customProcessor = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
                    this.passwordValidator = customProcessor;
                } catch (Exception e) {
                    FRLogger.getLogger().info("error to load:" + className);
                }
            }
        }
    }

    /**
     * 功能节点 默认管理员修改管理员密码
     * 功能节点 默认管理员修改密码
     * 功能节点 登陆后跳转
     * 写 XML文件
     *
     * @param writer 写XML文件的 XMLPrintWriter对象
     */
    public void writeXML(XMLPrintWriter writer) {

        // Everything goes inside one PrivilegeManager element, with attributes written before
        // child nodes. Empty optional profile values are left out, and readXML later restores them
        // as empty strings.
        writer.startTAG(XML_TAG);

        writer.attr("fsSystemManagerPassSet", hasSetFSSystemManager);

        if (StringUtils.isNotEmpty(getRootManagerRealname())) {
            writer.attr("realname", getRootManagerRealname());
        }

        if (rootManagerBirthday != null) {
            // Written as epoch milliseconds, matching getAttrAsLong in readXML.
            writer.attr("birthday", getRootManagerBirthday().getTime());
        }

        writer.attr("male", isRootManagerMale());

        if (StringUtils.isNotEmpty(getRootManagerMobile())) {
            writer.attr("mobile", getRootManagerMobile());
        }

        if (StringUtils.isNotEmpty(getRootManagerWorkphone())) {
            writer.attr("workphone", getRootManagerWorkphone());
        }

        if (StringUtils.isNotEmpty(getRootManagerEmail())) {
            writer.attr("email", getRootManagerEmail());
        }

        if (StringUtils.isNotEmpty(rootManagerName)) {
            writer.startTAG("rootManagerName").textNode(rootManagerName).end();
        }

        if (StringUtils.isNotEmpty(rootManagerPassword)) {
            // Encoded with CodeUtils here and decoded by readXML.
            writer.startTAG("rootManagerPassword").textNode(CodeUtils.passwordEncode(rootManagerPassword)).end();
        }

        if (authenticationProvider != null) {
            GeneralXMLTools.writeXMLable(writer, authenticationProvider, "AP");
        }

        // A blank or whitespace-only URL is not written, so the next read keeps the default.
        if (StringUtils.isNotBlank(forwardUrl)) {
            writer.startTAG("ForwardUrl").textNode(forwardUrl).end();
        }
        if (getPrivilegeFilter() != null) {
            GeneralXMLTools.writeXMLable(writer, getPrivilegeFilter(), "PVFILTER");
        }

        if (this.passwordValidator != null) {
            // Records only the class name, so any state held by the validator is not saved.
            writer.startTAG("PasswordValidator").attr("class", this.passwordValidator.getClass().getName()).end();
        }

        writer.end();

    }

    /**
     * 保存的XML文件名称
     *
     * @return XML文件名称
     */
    public String fileName() {
        // The same file that isAfterPrivilege705 opens to check the format version.
        return "privilege.xml";
    }


    /**
     * 克隆
     *
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    public void setRootManagerRealname(String rootManagerRealname) {
        this.rootManagerRealname = rootManagerRealname;
    }

    public java.util.Date getRootManagerBirthday() {
        return rootManagerBirthday;
    }

    public void setRootManagerBirthday(java.util.Date rootManagerBirthday) {
        this.rootManagerBirthday = rootManagerBirthday;
    }

    public boolean isRootManagerMale() {
        return rootManagerMale;
    }

    public void setRootManagerMale(boolean rootManagerMale) {
        this.rootManagerMale = rootManagerMale;
    }

    public String getRootManagerMobile() {
        return rootManagerMobile;
    }

    public void setRootManagerMobile(String rootManagerMobile) {
        this.rootManagerMobile = rootManagerMobile;
    }

    public String getRootManagerWorkphone() {
        return rootManagerWorkphone;
    }

    public void setRootManagerWorkphone(String rootManagerWorkphone) {
        this.rootManagerWorkphone = rootManagerWorkphone;
    }

    public String getRootManagerEmail() {
        return rootManagerEmail;
    }

    public void setRootManagerEmail(String rootManagerEmail) {
        this.rootManagerEmail = rootManagerEmail;
    }

    /**
     * Sets only the profile fields; the root name and password are untouched.
     */
    public void setUserInfo(String realname, java.util.Date birthday, boolean isMale, String mobile, String workphone, String email){
        setRootManagerRealname(realname);
        setRootManagerBirthday(birthday);
        setRootManagerMale(isMale);
        setRootManagerMobile(mobile);
        setRootManagerWorkphone(workphone);
        setRootManagerEmail(email);
    }

    /**
     * Compares the fr_username request parameter with the shared provider's root name. An absent
     * or empty parameter returns true.
     */
    public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) {
        PrivilegeManagerProvider pm = PrivilegeManager.getProviderInstance();
        String userName = NetworkHelper.getHTTPRequestParameter(req, "fr_username");
        if ((StringUtils.isEmpty(userName))) {
            return true;
        }
        return ComparatorUtils.equals(userName, pm.getRootManagerName());
    }

    /**
     * 移除session中保存的登录信息，并重置登录相关的cookie
     *
     * @param session
     * @param res
     */
    public static void logout2SessionInfo(HttpSession session, HttpServletResponse res) {
        if (session == null) {
            return;
        }
        // Removes each login attribute, but leaves the session itself valid.
        session.removeAttribute("fr_authentication_key");
        session.removeAttribute("fr_username");
        session.removeAttribute("fr_authority");
        session.removeAttribute("fr_userposition");
        session.removeAttribute("fr_isroot");
        session.removeAttribute("fr_current_privilege_loader");
        //退出时设置自动登录的cookie为false
        Cookie cookie = new Cookie("isAutoLogin", "false");
        // isDefaultUser is "true" only when the root name and getRootManagerPassword both equal
        // the defaults. With a validator set, the password is compared in its encoded form.
        Cookie isFirstCookie = new Cookie("isDefaultUser", ComparatorUtils.equals(PrivilegeManager.getProviderInstance().getRootManagerName(), PrivilegeManager.DEFAULTADMINNAME) && ComparatorUtils.equals(PrivilegeManager.getProviderInstance().getRootManagerPassword(), PrivilegeManager.DEFAULTADMINPASSWORD) ? "true" : "false");
        res.addCookie(isFirstCookie);
        res.addCookie(cookie);
        Cookie pwdCookie = new Cookie("FRPassword", StringUtils.EMPTY);
        // An empty value with max age -1 replaces the remembered password and username with
        // cookies that last only for the browser session.
        pwdCookie.setMaxAge(-1);
        res.addCookie(pwdCookie);
        Cookie userNameCookie = new Cookie("FRUsername", StringUtils.EMPTY);
        userNameCookie.setMaxAge(-1);
        res.addCookie(userNameCookie);
    }

    /**
     * 根据计算器计算结果，获取响应的角色
     *
     * @param calculator 计算器
     * @return 角色
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {

        // A missing calculator yields no roles.
        if (calculator == null) {

            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        Authentication auth = null;

        try {
            // A String result is taken as a role string and wrapped in RoleAuthentication; any
            // other result must be an Authentication. Any exception, including a failed cast,
            // leads to an empty array.
            Object authObj = calculator.evalAuth();

            // 以下是兼容角色的过程

            if (authObj instanceof String) {
                auth = new RoleAuthentication((String) authObj);
            } else {
                auth = (Authentication) authObj;
            }
        } catch (Exception exp) {
            auth = null;
        }

        if (auth == null) {

            return ArrayUtils.EMPTY_STRING_ARRAY;
        } else {

            return auth.getRole();
        }
    }

    /**
     * 根据Authentication授权，获取其对应的角色
     *
     * @param auth 授权
     * @return 角色
     */
    public static String[] getRoleFromAuthentication(Authentication auth) {

        ArrayList<String> finalAuthList = new ArrayList<String>();

        // Looks up the shared provider on every call, so a reinit takes effect immediately.
        AuthenticationProvider authenticationProvider = PrivilegeManager.getProviderInstance()
                .getAuthenticationProvider();

        try {
            if (auth instanceof RoleAuthentication) {
                // The role string is split on the separator, and split drops trailing empty
                // pieces. For example, "A&&B&&" from convertToString gives ["A", "B"].
                finalAuthList.addAll(Arrays.asList(((RoleAuthentication) auth).getUserName().split(CONNECTOR)));
            } else if (authenticationProvider.authenticate(auth)) {
                AuthorityBridge[] authority = auth.getAuthorities();
                for (int i = 0; i < authority.length; i++) {
                    String authorityName = authority[i].getName();

                    // 应该过滤掉"root"角色的影响
                    if (!ComparatorUtils.equals(ROOT_ROLE, authorityName)) {
                        finalAuthList.add(authorityName);
                    }
                }
            }
        } catch (Exception exp) {
            // An exception part way through the loop is logged, and the names collected so far are
            // still returned.
            FRLogger.getLogger().error(exp.getMessage());
        }

        return finalAuthList.toArray(new String[finalAuthList.size()]);
    }

    /**
     * 获取用户角色串
     *
     * @param req 请求对象
     * @return 获取用户的角色串
     */
    public static String getUserRoleString(HttpServletRequest req) {

        // Passing false means no session is created just to read roles.
        HttpSession session = req.getSession(false);

        if (session == null) {

            return PrivilegeConstants.ROLE_UNDEFINED;
        }

        Object authorities = session.getAttribute("fr_authority");
        Object positions = session.getAttribute("fr_userposition");

        // With neither attribute set, the result is undefined. convertToString gives the same
        // result when the collected list is empty.
        if (authorities == null && positions == null) {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }

        FArray role = new FArray();

        // 角色和职位统一处理
        readAuthorityAndDepartment(authorities, positions, role);

        return convertToString(role);
    }

    private static String convertToString(FArray role) {

        // Every role is followed by the separator. For example, roles "A" and "B" give "A&&B&&",
        // and one role "A" gives "A&&".
        int size = role.length();
        if (size <= 0) {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            sb.append(role.elementAt(i).toString()).append(CONNECTOR);
        }

        return sb.toString();
    }


    // 权限管理 读取部门和角色并统一处理。
    private static void readAuthorityAndDepartment(Object authorities, Object positions, FArray role) {

        if (authorities != null) {
            // The authority attribute is added as one element, whatever its type, so it appears
            // through its own toString.
            role.add(authorities);
        }
        if (positions instanceof FArray) {
            FArray positionss = (FArray) positions;
            for (int i = 0; i < positionss.length(); i++) {
                try {
                    // Each position is a JSONObject whose departments and jobTitle are joined with
                    // no separator: "Sales" and "Manager" give "SalesManager". A missing key is
                    // logged at info level, and only that position is skipped.
                    JSONObject jsonObject = (JSONObject) positionss.elementAt(i);
                    role.add(jsonObject.getString("departments") + jsonObject.getString("jobTitle"));
                } catch (JSONException e) {
                    FRLogger.getLogger().info(e.getMessage());
                }
            }
        } else {
            // A position value that is not an FArray is added as one element.
            if (positions != null) {
                role.add(positions);
            }
        }
    }

    /**
     * 写资源
     *
     * @return 是否写成功
     * @throws Exception 异常
     */
    public boolean writeResource() throws Exception {

        // Writes the shared instance, not necessarily this object, through the environment
        // provider.
        return GeneralContext.getEnvProvider().writeResource(getProviderInstance());
    }


    /**
     * 重新初始化privilegeManager
     */
    public static void reinit() {
        // Clears the instance and rebuilds it at once, so the file is reread now rather than on
        // the next access.
        envChanged();
        getProviderInstance();
    }
}
