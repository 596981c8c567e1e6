package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.form.event.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.fun.WidgetSwitcher;
import com.fr.stable.plugin.PluginReadListener;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * 这个是已经放置进表单中的Widget.
 */
public abstract class Widget extends Observer implements XMLable, Serializable {

	/**
	 * 得到描述信息.
	 *
	 * @return 描述信息
	 *
	 */
	public String getDescription() {
		// Returns the raw field, so this can be null; readXML sets it to "" when the WidgetAttr
		// element has no description attribute.
		return description;
	}

	/**
	 * 设置Description.
	 *
	 * @param description 设置控件的描述信息
	 *
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Stays null until plugins have been read, so createJSONConfig uses the plain XType until
	 * then.
	 */
	private static WidgetSwitcher flatWidgetsSwitcher;

	static {
		GeneralContext.addPluginReadListener(new PluginReadListener() {
			@Override
			public void success(Status status) {
				// A switcher supplied through the plugin manager wins; the marked object
				// registered with StableFactory is only the fallback.
				flatWidgetsSwitcher = (WidgetSwitcher) ExtraClassManager.getInstance().getSingle("WidgetSwitcher");
				if (flatWidgetsSwitcher == null) {
					flatWidgetsSwitcher = StableFactory.getMarkedObject("WidgetSwitcher", WidgetSwitcher.class);
				}
			}
		});
	}

	public static int DEFAULT_FONT_SIZE = 12;

	public static final String EVENT_CLICK = "click";
	public static final String AFTERINIT = "afterinit";
	public static final String BEFOREEDIT = "beforeedit";
	public static final String AFTEREDIT = "afteredit";
	public static final String CHANGE = "change";
	public static final String STOPEDIT = "stopedit";
	/**
	 * statechange事件
	 */
	public static final String EVENT_STATECHANGE = "statechange";
	public static final String XML_TAG = "Widget";
	private String description = "";

	/**
	 * Widget 的类型
	 *
	 * @return Widget类型
	 *
	 */
	public abstract String getXType();

	/**
	 * 判断是否是编辑器
	 *
	 * @return 如果是编辑器中的而一种控件
	 *
	 */
	public abstract boolean isEditor();

	/**
	 * 标记Widget名称.
	 */
	protected String widgetName;

	/**
	 * 判断Widget是否可用，Disabled的则不可使用.
	 */
	protected boolean disabled;

	/**
	 * 判断Widget是否是可见的.
	 */
	protected boolean invisible;

	private WidgetPrivilegeControl widgetPrivilegeControl;

	private boolean isChartRelated = false;

	/**
	 * 获得Widget名称.
	 *
	 * @return widget名称
	 *
	 */
	public String getWidgetName() {
		// A null name is reported as "", so callers never have to check for null.
		return widgetName == null ? "" : widgetName;
	}

	/**
	 * 设置Widget名称.
	 *
	 * @param widgetName widget名称
	 *
	 */
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	/**
	 * 判断Widget是否是可用的.
	 *
	 * @return widget是否可用
	 *
	 */
	public boolean isEnabled() {
		return !disabled;
	}

	/**
	 * 设置Widget是否是可用的.
	 *
	 * @param enable widget是否可用
	 *
	 */
	public void setEnabled(boolean enable) {
		disabled = !enable;
	}

	/**
	 * 判断widget是否可见.
	 *
	 * @return widget是否是可见的
	 *
	 */
	public boolean isVisible() {
		return !invisible;
	}

	/**
	 * Widget是否在显示时已经有数据了.
	 *
	 * @return 缺省为false
	 *
	 */
	public boolean hasDataOnInit() {
		return false;
	}

	/**
	 * 设置widget是否可见.
	 *
	 * @param vis widget是否可见
	 *
	 */
	public void setVisible(boolean vis) {
		invisible = !vis;
	}

	/**
	 * 处理widget不可见的情况，缺省什么都不做.
	 */
	public void dealInvisible() throws Exception {
	}

	/**
	 * widget是否有权限操作,也包括widget是否有权限看到。
	 *
	 * @param userRole 角色
	 *
	 * @return 是否有权限
	 */
	public boolean isDirtyWidget(String userRole) {
		// 当Widget根本就是不可见或者是不可用的情况下就需要判断是不是已经变成可见也可用了。
		if (isVisible() && isEnabled()) {
			// Widget根本是可见且可用的则判断是不是权限操作过。
			return isDoneVisibleAuthority(userRole) || isDoneUsableAuthority(userRole);
		} else {
			return isVisibleAuthority(userRole) || isUsableAuthority(userRole);
		}
	}

	/**
	 * 是否设置了可见权限,没设置默认是可见.
	 *
	 * @param userRole userRole，可见角色权限
	 *
	 * @return 有可见权限的true, 没有的 false
	 *
	 */
	public boolean isVisibleAuthority(String userRole) {
		// With no role, the widget counts as visible.
		if (userRole == null) {
			return true;
		}
		return this.getWidgetPrivilegeControl().checkVisiable(userRole);
	}

	/**
	 * 是否设置了可用权限.
	 *
	 * @param userRole userRole，可见角色权限
	 *
	 * @return 有可用权限的true, 没有的 false
	 *
	 */
	public boolean isUsableAuthority(String userRole) {
		// With no role, the widget counts as usable.
		if (userRole == null) {
			return true;
		}
		return this.getWidgetPrivilegeControl().checkUsable(userRole);
	}


	/**
	 * 是否设置了默认不可见权限,没设置默认是可见.
	 *
	 * @param userRole userRole，可见角色权限
	 *
	 * @return 有默认不可见权限的true, 没有的 false
	 *
	 */

	public boolean isDoneVisibleAuthority(String userRole) {
		// With no role, no default-invisible setting applies.
		if (userRole == null) {
			return false;
		}
		return this.getWidgetPrivilegeControl().checkInvisible(userRole);
	}

	/**
	 * 是否设置了默认不可用权限.
	 *
	 * @param userRole userRole，可见角色权限
	 *
	 * @return 有默认不可用权限的true, 没有的 false
	 *
	 */
	public boolean isDoneUsableAuthority(String userRole) {
		// With no role, no default-unusable setting applies.
		if (userRole == null) {
			return false;
		}
		return this.getWidgetPrivilegeControl().checkUnusable(userRole);
	}

	/**
	 * 添加删除可见权限组.
	 *
	 * @param visibleAuthority 可见权限角色
	 * @param add              对于可见组件,add是true为删除角色,反之为添加。对于不可见组件,add是true为添加角色,反之为删除
	 *
	 */
	public void changeVisibleAuthorityState(String visibleAuthority, boolean add) {
		if (visibleAuthority == null) {
			return;
		}
		// Which role list is edited depends on the widget's own visible flag, so toggle visibility
		// before editing roles, not after.
		WidgetPrivilegeControl myWidgetPrivilegeControl = this.getWidgetPrivilegeControl();
		if (this.isVisible()) {
			changeVisibiltyWhenWidgetVisible(visibleAuthority, add, myWidgetPrivilegeControl);
		} else {
			changeVisibiltyWhenWidgetInvisible(visibleAuthority, add, myWidgetPrivilegeControl);
		}
	}

	/**
	 * 控件本身不可见时，修改默认可见的角色.
	 *
	 * @param visibleAuthority        角色权限
	 * @param add                     true表示添加 false表示去除
	 * @param myWidgetPrivilegeControl 控件控制
	 */
	private void changeVisibiltyWhenWidgetInvisible(String visibleAuthority, boolean add,
													WidgetPrivilegeControl myWidgetPrivilegeControl) {
		if (add) {
			myWidgetPrivilegeControl.addVisiableRole(visibleAuthority);
		} else {
			myWidgetPrivilegeControl.removeVisiableRole(visibleAuthority);
		}
	}


	/**
	 * 控件本身可见时，修改默认不可见的角色，设为不可见时同时设为不可用.
	 *
	 * @param visibleAuthority        角色权限
	 * @param add                     true表示去除 false表示添加
	 * @param myWidgetPrivilegeControl 控件控制
	 */
	private void changeVisibiltyWhenWidgetVisible(String visibleAuthority, boolean add,
												  WidgetPrivilegeControl myWidgetPrivilegeControl) {
		// Here add=true means the role is taken off the invisible list. Hiding a role (add=false)
		// also makes it unusable.
		if (add) {
			myWidgetPrivilegeControl.removeInvisibleRole(visibleAuthority);
		} else {
			myWidgetPrivilegeControl.addInvisibleRole(visibleAuthority);
			myWidgetPrivilegeControl.addUnusableRole(visibleAuthority);
		}
	}

	/**
	 * 添加删除可见权限组.
	 *
	 * @param visibleAuthority 可见权限角色
	 * @param add              true为添加 false为删除
	 *
	 */
	public void changeOnlyVisibleAuthorityState(String visibleAuthority, boolean add) {
		if (visibleAuthority == null) {
			return;
		}
		// Touches only the invisible list, unlike changeVisibleAuthorityState, which also adds the
		// unusable role.
		if (add) {
			this.getWidgetPrivilegeControl().removeInvisibleRole(visibleAuthority);
		} else {
			this.getWidgetPrivilegeControl().addInvisibleRole(visibleAuthority);
		}
	}


	/**
	 * 添加删除可用权限组.
	 *
	 * @param usableAuthority 可用权限角色
	 * @param add             add是true的步骤是这样的: 角色列表已被删除 <==> 角色列表已被添加 <==>
	 *                        widget可用,反之为角色列表被添加或被删除 <==> widget不可用
	 *
	 */
	public void changeUsableAuthorityState(String usableAuthority, boolean add) {
		if (usableAuthority == null) {
			return;
		}
		WidgetPrivilegeControl myWidgetPrivilegeControl = this.getWidgetPrivilegeControl();
		if (this.isEnabled()) {
			changeUsabiltyWhenWidgetEnabled(usableAuthority, add, myWidgetPrivilegeControl);
		} else {
			changeUsabiltyWhenWidgetDisabled(usableAuthority, add, myWidgetPrivilegeControl);
		}
	}

	/**
	 * 已经是不可用了，修改可用角色.
	 *
	 * @param usableAuthority        权限
	 * @param add                    是否添加
	 * @param myWidgetPrivilegeControl 控制类
	 */
	private void changeUsabiltyWhenWidgetDisabled(String usableAuthority, boolean add,
												  WidgetPrivilegeControl myWidgetPrivilegeControl) {
		if (add) {
			myWidgetPrivilegeControl.addUsableRole(usableAuthority);
		} else {
			myWidgetPrivilegeControl.removeUsableRole(usableAuthority);
		}
	}

	/**
	 * 控件可用时，修改默认不可用角色.
	 *
	 * @param usableAuthority        权限
	 * @param add                    是否添加
	 * @param myWidgetPrivilegeControl 控制类
	 */
	private void changeUsabiltyWhenWidgetEnabled(String usableAuthority, boolean add,
												 WidgetPrivilegeControl myWidgetPrivilegeControl) {
		// Here add=true means the role is taken off the unusable list.
		if (add) {
			myWidgetPrivilegeControl.removeUnusableRole(usableAuthority);
		} else {
			myWidgetPrivilegeControl.addUnusableRole(usableAuthority);
		}
	}

	/**
	 * 清除权限角色组.
	 *
	 * @param authority 权限角色
	 *
	 */
	public void cleanAuthority(String authority) {
		if (authority == null) {
			return;
		}
		// Takes the role out of all four lists. Each removal happens only if the role is present.
		WidgetPrivilegeControl myWidgetPrivilegeControl = this.getWidgetPrivilegeControl();
		if (myWidgetPrivilegeControl.checkInvisible(authority)) {
			myWidgetPrivilegeControl.removeInvisibleRole(authority);
		}
		if (myWidgetPrivilegeControl.checkUnusable(authority)) {
			myWidgetPrivilegeControl.removeUnusableRole(authority);
		}
		if (myWidgetPrivilegeControl.checkVisiable(authority)) {
			myWidgetPrivilegeControl.removeVisiableRole(authority);
		}
		if (myWidgetPrivilegeControl.checkUsable(authority)) {
			myWidgetPrivilegeControl.removeUsableRole(authority);
		}
	}

	/**
	 * 设置是否和图表相关.
	 *
	 * @param isChartRelated 是否和图表相关
	 *
	 */
	public void setChartRelated(boolean isChartRelated) {
		this.isChartRelated = isChartRelated;
	}

	public boolean isChartRelated() {
		return this.isChartRelated;
	}

	/**
	 * 判断当前控件是否是想要的控件
	 *
	 * @param clazzes 控件类型
	 *
	 * @return 如果是类型控件 则返回true
	 *
	 */
	public boolean acceptType(Class<?>... clazzes) {
		for (Class clazz : clazzes) {
			if (StableUtils.objectInstanceOf(this, clazz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 支持移动端
	 *
	 * @return true
	 */
	public boolean supportMobile() {
		return true;
	}


	/**
	 * 更新子组件的边界.
	 *
	 * @param editorBounds 控件的大小
	 *
	 */
	public void updateChildBounds(Rectangle editorBounds) {
		// 缺省什么都不用做.
	}

	/**
	 * 返回widget的权限控制，没有时新建一个.
	 *
	 * @return 权限控制
	 *
	 */
	public WidgetPrivilegeControl getWidgetPrivilegeControl() {
		// Created lazily, so this getter never returns null. Calling it on a widget with no
		// control attaches an empty one.
		if (this.widgetPrivilegeControl == null) {
			this.widgetPrivilegeControl = new WidgetPrivilegeControl();
		}
		return this.widgetPrivilegeControl;
	}

	/**
	 * 设置Widget权限.
	 *
	 * @param controller 控制类
	 *
	 */
	public void setWidgetPrivilegeControl(WidgetPrivilegeControl controller) {
		this.widgetPrivilegeControl = controller;
	}

	/**
	 * Clone
	 *
	 * @return 返回clone
	 *
	 * @throws CloneNotSupportedException 克隆不支持异常
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow. Without the step below, both copies would share one privilege
		// control.
		Widget widget = (Widget) super.clone();
		// An empty control is not copied. The clone gets null and re-creates a control on demand.
		if (widgetPrivilegeControl != null && !widgetPrivilegeControl.isEmpty()) {
			widget.setWidgetPrivilegeControl((WidgetPrivilegeControl) widgetPrivilegeControl.clone());
		} else {
			widget.setWidgetPrivilegeControl(null);
		}
		return widget;
	}

	/**
	 * 创建Widget的JSON配置
	 *
	 * @param repository 数据
	 * @param ho         计算
	 * @param nv         存储可视化报表种对象引用
	 *
	 * @return JSON配置对象
	 *
	 * @throws JSONException JSON异常
	 */
	public JSONObject createJSONConfig(Repository repository, Calculator ho, NodeVisitor nv) throws JSONException {
		JSONObject jo = new JSONObject();

		String type = this.getXType();
		// The switcher may map the XType to another front-end type for this repository.
		if (flatWidgetsSwitcher != null) {
			type = flatWidgetsSwitcher.toNewMarkType(type, repository);
		}

		// widget的类型
		jo.put("type", type);

		// widget的名称
		if (widgetName != null) {
			// The name is sent upper-cased, but widgetUrl below uses the name unchanged.
			jo.put("widgetName", widgetName.toUpperCase());
		}

		// 设置权限
		this.createVisablityJson(jo, ho);//后端权限
		// 与数据库交互的控件提交数据
		if (this instanceof DataControl) {
			// Every DataControl is flagged for submit, even when it has no WidgetValue.
			jo.put("needSubmit", true);
			WidgetValue widgetValue = ((DataControl) this).getWidgetValue();
			if (widgetValue != null) {
				widgetValue.createJSONConfig(jo, ho); // 数据
			}
		}
		// 非移动端时输出控件地址
		if (!repository.getDevice().isMobile()) {
			jo.put("widgetUrl", repository.checkoutObject(this.widgetName, "widget")); // url
		}

		// 注册监听器.
		JSONArray listeners = createJSONListener(repository);
		// The key is left out when there are no listeners.
		if (listeners.length() > 0) {
			jo.put("listeners", listeners);
		}

		return jo;
	}

	/**
	 * 根据用户的权限决定控件的 visible 和 disabled.
	 *
	 * @param jo 配置jo
	 * @param ho 计算
	 *
	 * @throws JSONException json异常
	 */
	private void createVisablityJson(JSONObject jo, Calculator ho) throws JSONException {
		// With no roles, the stored flags are sent unchanged. Otherwise the privilege control
		// decides, starting from the widget's own state and the user's roles.
		String[] privs = PrivilegeManager.getRoleFromCalculator(ho);

		boolean invisible = this.invisible;
		boolean disabled = this.disabled;

		if (ArrayUtils.isNotEmpty(privs)) {
			WidgetPrivilegeControl wpc = this.getWidgetPrivilegeControl();
			invisible = wpc.isInvisible(this.isVisible(), privs);
			disabled = wpc.isDisable(this.isEnabled(), privs);
		}
		jo.put("disabled", disabled);
		jo.put("invisible", invisible);
	}

	/**
	 * 将控件输出成图片
	 *
	 * @param ho     计算
	 * @param bounds 控件范围大小矩形
	 * @param g      画笔
	 *
	 */
	public void toImage(Calculator ho, Rectangle bounds, Graphics g) {

	}

	public BufferedImage toImage(Object data, int len, int width, Style st) {
		return null;
	}

	/**
	 * 转配置格式
	 *
	 * @param value 值
	 * @param ho    计算脚本对象
	 *
	 * @return 转换数据
	 */
	public Object value2Config(Object value, CalculatorProvider ho) {
		return value;
	}

	/**
	 * 获取激活动作.
	 *
	 * @return 激活动作的js函数文本
	 */
	public static String getEnableAction() {
		return "this.setEnable(true);";
	}

	/**
	 * 获取非激活动作.
	 *
	 * @return 非激活动作的js函数文本
	 */
	public static String getDisableAction() {
		return "this.setEnable(false);";
	}

	/**
	 * 获取可视动作.
	 *
	 * @return 可视动作的js函数文本
	 */
	public static String getVisibleAction() {
		return "this.setVisible(true)";
	}

	/**
	 * 获取非可视动作.
	 *
	 * @return 非可视动作的js函数文本
	 */
	public static String getInvisibleAction() {
		return "this.setVisible(false)";
	}

	/**
	 * 获取Widget的内容宽度
	 *
	 * @return 内容宽度
	 */
	public int getContentWidth() {
		return 0;
	}

	/**
	 * 获取Widget的内容高度
	 *
	 * @return 内容高度
	 */
	public int getContentHeight() {
		return 0;
	}

	/**
	 * 重设控件的大小
	 *
	 * @param higher  目标提升宽度
	 * @param wider   目标提升高度
	 */
	public void resize(double higher, double wider) {
		// Delegates with an indent of 1.
		resize(higher, wider, 1d);
	}

	/**
	 * 重设控件的大小
	 *
	 * @param higher  目标提升宽度
	 * @param wider   目标提升高度
	 * @param indent  缩进
	 */
	public void resize(double higher, double wider, double indent) {

	}

	/**
	 * 处理待显示的值，缺省原样返回
	 *
	 * @param tname 传入对象
	 *
	 * @return 返回对象
	 *
	 * @throws Exception 异常
	 */
	public Object dealWithPresentableValue(String tname) throws Exception {
		return tname;
	}

	/**
	 * 返回widget的名字
	 *
	 * @return widget的名字
	 */
	@Override
	public String toString() {
		// Simple class name, e.g. "com.fr.form.ui.Button" gives "Button". With no dot, lastIndexOf
		// gives -1, so the whole name is kept.
		String fullName = this.getClass().getName();
		return fullName.substring(fullName.lastIndexOf(".") + 1);
	}

	/**
	 * 读取XML
	 *
	 * @param reader XML可读
	 *
	 */
	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String name = reader.getTagName();

			if (name.equals("Disable")) {
				// A bare Disable element sets only the disabled flag, from its text.
				this.disabled = Boolean.valueOf(reader.getElementValue());
			} else if (name.equals("WidgetName")) {
				// 将其值保存为此标签的name属性的值
				this.setWidgetName(reader.getAttrAsString("name", null));
			} else if (name.equals("WidgetAttr")) {
				// Attributes missing from WidgetAttr reset to false and "", matching writeXML,
				// which omits the false flags.
				this.disabled = reader.getAttrAsBoolean("disabled", false);
				this.invisible = reader.getAttrAsBoolean("invisible", false);
				this.description = reader.getAttrAsString("description", "");
			} else if (name.equals("PrivilegeControl")) {
				WidgetPrivilegeControl wpc = new WidgetPrivilegeControl();
				reader.readXMLObject(wpc);
				this.setWidgetPrivilegeControl(wpc);
			} else if (name.equals("PrivilegeInvisible")) {
				String privs = reader.getAttrAsString("privilegeInvisibleSet", "");
				// Roles are a comma-separated list and are added to the existing control, not a
				// fresh one.
				for (String s : privs.split(",")) {
					this.getWidgetPrivilegeControl().addInvisibleRole(s);
				}
			} else if (name.equals("PrivilegeUnusable")) {
				String privs = reader.getAttrAsString("privilegeUnusableSet", "");
				for (String s : privs.split(",")) {
					this.getWidgetPrivilegeControl().addUnusableRole(s);
				}
			}
		}
	}

	/**
	 * 写入XML
	 *
	 * @param writer XML
	 *
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// 保存此Widget的名字
		if (StringUtils.isNotEmpty(widgetName)) {
			writer.startTAG("WidgetName").attr("name", this.widgetName).end();
		}
		writer.startTAG("WidgetAttr");
		// Only true flags are written, because readXML defaults missing ones to false.
		if (this.disabled) {
			writer.attr("disabled", this.disabled);
		}
		if (this.invisible) {
			writer.attr("invisible", this.invisible);
		}
		// description 作为Widget的一个属性保存
		writer.attr("description", this.description);
		writer.end();

		WidgetPrivilegeControl wpc = null;
		// getWidgetPrivilegeControl never returns null, so a control element is always written
		// after WidgetAttr, where readXML finds it.
		if ((wpc = this.getWidgetPrivilegeControl()) != null) {
			wpc.writeXML(writer);
		}
	}

	/**
	 * 计算哈希值
	 *
	 * @return 哈希值
	 */
	@Override
	public int hashCode() {
		// description is left out of the hash. Widgets that are equal still hash alike, because
		// equals checks a superset of these fields.
		int hash = super.hashCode();
		hash = hash * 89 + (disabled ? 1 : 0);
		hash = hash * 89 + (invisible ? 1 : 0);
		hash = hash * 89 + (widgetName != null ? widgetName.hashCode() : 0);
		return hash;
	}

	/**
	 * equals
	 *
	 * @param o 其他对象
	 *
	 * @return 是否等于某对象
	 */
	@Override
	public boolean equals(Object o) {
		return  o instanceof Widget &&
				super.equals(o) &&
				ComparatorUtils.equals(((Widget) o).widgetName, this.widgetName) &&
				this.disabled == ((Widget) o).disabled &&
				this.invisible == ((Widget) o).invisible &&
				ComparatorUtils.equals(this.description, ((Widget) o).description);
	}
}
