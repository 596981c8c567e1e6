/*
 * Table data backed by a SQL query on a database connection. createDataModel evaluates the query's
 * parameters, lets each registered TableDataProvider plugin adjust the parameters and then the
 * SQL, substitutes the values into the query text, and hands the result to a sheet executor or a
 * default model builder. The query, connection, share flag, memory row limit, page query and an
 * optional plugin DataQueryProcessor round-trip through readXML and writeXML.
 * createCacheableDBResultSet chooses between an in-memory and a disk-cached model by comparing the
 * query's row count with a limit.
 */
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DataQueryProcessor;
import com.fr.stable.fun.TableDataProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DBTableData extends AbstractParameterTableData implements XMLable {
	// Access 使用的 JDBC-ODBC 驱动
	private static final String ACCESS_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

	private Connection database;  //不需要克隆的在克隆类中做浅克隆.

	private String query; //查询语句
	/**
	 * isShare and isShareTableData both read this flag; it is written to XML only when true, so a
	 * missing attribute reads back as false.
	 */
	private boolean share = false; //是否共享集

	// 根据在内存中最大能够缓存的RowCount来确定,是否需要做本地化的缓存
	private int maxMemRowCount = -1;   // 是否使用本地缓存,缺省为否

	private String pageQuerySql = null;    // 分页查询sql

	// 第三方数据查询升华
	private DataQueryProcessor dataQueryProcessor;

	/**
	 * Starts with a JDBC-ODBC connection using the Access driver, with an empty URL, user,
	 * password and query.
	 */
	public DBTableData() {
		this(ACCESS_DRIVER, "", "", "", "");
	}


	public DBTableData(String dirver, String url, String user,
					   String password, String query) {
		this(new JDBCDatabaseConnection(dirver, url, user, password), query);
	}


	public DBTableData(Connection database, String query) {
		this.setDatabase(database);
		this.setQuery(query);
	}

	public Connection getDatabase() {
		return database;
	}

	/**
	 * 设置数据库
	 */
	public void setDatabase(Connection database) {
		this.database = database;
	}


	/**
	 * 获取查询语句
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * 获取分页查询sql
	 */
	public String getPageQuerySql() {
		return pageQuerySql;
	}

	/**
	 * 设置分页查询sql
	 */
	public void setPageQuerySql(String pageQuerySql) {
		this.pageQuerySql = pageQuerySql;
	}

	public int getMaxMemRowCount() {
		return maxMemRowCount;
	}

	public void setMaxMemRowCount(int r) {
		maxMemRowCount = r;
	}

	/**
	 * 是否共享数据集
	 */
	public boolean isShare() {
		return share;
	}


	public void setShare(boolean shared) {
		this.share = shared;
	}

	/**
	 * 数据集是否共享 实现IStableTableData的接口
	 */
	public boolean isShareTableData() {
		return share;
	}

	/**
	 * 设置查询语句
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * 创建数据模型
	 */
	public  DataModel createDataModel(Calculator calculator) {
		// Cursor option 1 keeps normal record fetching, and a timeout of 0 is passed.
		return createDataModel(calculator, 1);
	}

    public DataModel createDataModelWithTimeout(Calculator calculator, final int queryTimeOut) {
        return createDataModel(calculator, 1, queryTimeOut);
    }

	public DataModel createDataModel(Calculator calculator, int cursorOption, final int queryTimeOut) {
		// Parameters are evaluated first so that plugins see their calculated values before any
		// SQL is built.
		Parameter[] parameters = processParameters(calculator);

		//得到第三方提供的参数
		Set<TableDataProvider> providerSet = getTableDataProviders();
		//处理第三方参数
		processExtraParas(parameters, calculator, providerSet);
		// Values are substituted into the query text only after the plugins have had their chance
		// to change them.
		String dbQueryString = getNewQuery(parameters);
		// cursorOption 为 0 时尝试转换为不取记录的查询
		if(cursorOption == 0 && !ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)){
		    dbQueryString = SqlUtils.tryConvertToNoRecord(dbQueryString);
		}
		
		//处理SQL
		dbQueryString = processExtraSQL(parameters, dbQueryString, calculator, providerSet);

		DataModelCreator executor = SynchronizedLiveDataModelUtils.getSheetExecutor();
		DataModel dmCreator = null;
		// A sheet executor, when present, builds the model itself and is not given queryTimeOut;
		// only the default path uses the timeout.
		if(executor != null) {
			dmCreator = executor.createDBDataModel(this, dbQueryString);
		} else {
			dmCreator = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, dbQueryString, queryTimeOut);
		}
		return dmCreator;
	}

	public DataModel createDataModel(Calculator calculator, int cursorOption) {
        return createDataModel(calculator, cursorOption, 0);
	}

	/**
	 * 得到第三方数据集提供者
	 * @return 第三方提供的参数
	 *
	 */
	private Set<TableDataProvider> getTableDataProviders(){
		ExtraClassManagerProvider extra = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);

		//classmanager管理可能有空指针
		if(extra == null){
			// With no class manager, no plugin hook runs, because both processing loops iterate
			// over this empty set.
			return new HashSet<TableDataProvider>();
		}

		Set<TableDataProvider> providerSet = extra.getArray("TableDataProvider", EscapeSqlHelper.getInstance());

		return providerSet;
	}

	/**
	 * 第三方跟sql相关的处理
	 * @param parameters      参数
	 * @param sql             sql语句
	 * @param calculator      计算器
	 * @return                拼装后的sql
	 *
	 */
	private String processExtraSQL(Parameter[] parameters, String sql, Calculator calculator, Set<TableDataProvider> providerSet){
		// Providers run in the set's iteration order, and each one sees the previous one's output;
		// a null or empty result keeps the SQL unchanged.
		for(TableDataProvider provider : providerSet){
			String newSql = provider.processTableDataSQL(parameters, sql, calculator);
			if(StringUtils.isNotEmpty(newSql)){
				sql = newSql;
			}
		}

		return sql;
	}

	/**
	 * 预处理分析前的参数
	 * @param parameters        参数
	 * @param calculator        计算器
	 *
	 */
	private void processExtraParas(Parameter[] parameters, Calculator calculator, Set<TableDataProvider> providerSet){
		for(TableDataProvider provider : providerSet){

			provider.processParametersBeforeAnalyzeSQL(parameters, calculator);
		}
	}

	/**
	 * 是否应该以缓存的形式生成DBResultSet.
	 *
	 *
	 */
	public static AbstractDBDataModel createCacheableDBResultSet(Connection conn, String query, long maxMemRowCount) {
		// The disk-cached model is the default and also the object used to count rows.
		AbstractDBDataModel dbResultSet = new DiskCacheDBDataModel(conn, query);
		// A negative limit means no limit: the memory model is chosen without counting rows.
		if (maxMemRowCount < 0) {
			// 不考虑缓冲.
			dbResultSet = new MemCachedDBDataModel(conn, query);
		} else {
			int rowCount = dbResultSet.shortcutGetRowCount();
			// With a limit of 1000, for example, 500 rows stay in memory while 1000 or 5000 rows
			// go to disk; a negative count never chooses memory.
			if (rowCount >=0 && rowCount <  maxMemRowCount) {
				// 首选以内存缓冲的方式处理.
				dbResultSet = new MemCachedDBDataModel(conn, query);
			}
		}

		return dbResultSet;
	}

	//doc中解析参数,并存下来;这里返回过来解析的参数
	protected Parameter[] processParameters(Calculator calculator) {
		// Parameters are analysed from the query text only when none are stored, but they are
		// evaluated against the calculator on every call.
		if (parameters == null || ComparatorUtils.equals(parameters, new Parameter[0])) {
			parameters = ParameterHelper.analyze4Parameters(getQuery(), false);
		}
		return Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
	}

	protected String getNewQuery(Parameter[] parameters) {
		return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), parameters);
	}

	/**
	 * 设置参数
	 *
	 */
	public void setParameters(ParameterProvider[] parameters) {
		this.parameters = parameters;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attributes".equals(tagName)) {
				setShare(reader.getAttrAsBoolean("share", false));
				setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
			} else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
				// A connection element without a class attribute is skipped, and the current
				// connection stays.
				String className = reader.getAttrAsString("class", null);
				if (className != null) {
					setDatabase(DataCoreXmlUtils.readXMLConnection(reader));
				}
			} else if ("Query".equals(tagName)) {
				String query = null;
				if ((query = reader.getElementValue()) != null) {
					setQuery(query);
				}
			} else if ("PageQuery".equals(tagName)) {
				String pageQuery = null;
				if ((pageQuery = reader.getElementValue()) != null) {
					setPageQuerySql(pageQuery);
				}
			} else if ("DataQuery".equals(tagName)) {
				// Needs a DataQueryProcessor registered with the class manager; without one, the
				// element is ignored and no processor is kept.
				readQueryText(reader);
			}
		}
	}

	private void readQueryText(XMLableReader reader) {
		final ExtraClassManagerProvider extra = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
		if (extra != null) {
			DataQueryProcessor dataQueryProvider = (DataQueryProcessor) extra.getSingle("DataQueryProcessor");
			if (dataQueryProvider != null) {
				dataQueryProcessor = dataQueryProvider.newInstance();
				dataQueryProcessor.readXML(reader);
			}
		}
	}

	/**
	 * 写出XML
	 *
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("Attributes");
		if (share) {
			writer.attr("share", share);
		}
		// Always written, so -1 round-trips unchanged through readXML's default of -1.
		writer.attr("maxMemRowCount", getMaxMemRowCount());
		writer.end();
		if (database != null) {
			DataCoreXmlUtils.writeXMLConnection(writer, database);
		}
		writer.startTAG("Query").textNode(getQuery()).end();
		if (pageQuerySql != null) {
			writer.startTAG("PageQuery").textNode(pageQuerySql).end();
		}
		if(dataQueryProcessor != null){
			dataQueryProcessor.writeXML(writer);
		}
	}

	/**
	 * 返回DBTableData[Database:name; Query:query]
	 */
	public String toString() {
		return database + "[Query:" + getQuery() + "]";
	}

	/**
	 * 克隆
	 * @return  克隆dbtabledata
	 *
	 */
	public Object clone() throws CloneNotSupportedException {
		// The connection and the processor are shared with the clone by reference, not copied.
		DBTableData dtd = (DBTableData) super.clone();
		dtd.setDatabase(getDatabase());
		dtd.setQuery(getQuery());
		dtd.setMaxMemRowCount(getMaxMemRowCount());
		dtd.setPageQuerySql(getPageQuerySql());
		dtd.setDataQueryProcessor(getDataQueryProcessor());
		return dtd;
	}

	/**
	 * 注册无此数据源的权限
	 *
	 */
	public void registerNoPrivilege(ArrayList<String> list, String privileges, String superMan) {
		Connection dbbase = getDatabase();

		// Only a named connection can match; when its name equals privileges, superMan is added to
		// the list, and other connection types never add anything.
		if (dbbase instanceof NameDatabaseConnection
				&& ComparatorUtils.equals(privileges, ((NameDatabaseConnection)dbbase).getName())) {
			list.add(superMan);
		}
	}

	/**
	 * 判断相等
	 *
	 */
	public boolean equals(Object obj) {
		// The share flag is not compared, so two table data that differ only in sharing are equal.
		return obj instanceof DBTableData &&
				super.equals(obj) && ComparatorUtils.equals(query, ((DBTableData)obj).query)
                && ComparatorUtils.equals(database, ((DBTableData)obj).database)
                && maxMemRowCount == ((DBTableData)obj).maxMemRowCount
                && ComparatorUtils.equals(pageQuerySql, ((DBTableData)obj).pageQuerySql)
				&& ComparatorUtils.equals(dataQueryProcessor, ((DBTableData)obj).dataQueryProcessor);
	}

	public DataQueryProcessor getDataQueryProcessor() {
		return dataQueryProcessor;
	}

	public void setDataQueryProcessor(DataQueryProcessor dataQueryProcessor) {
		this.dataQueryProcessor = dataQueryProcessor;
	}
}
