/*
 * Keeps one process-wide cache manager that caches database query results and stored procedure
 * results, and holds cache settings read from and written to cache.xml. getProviderInstance builds
 * the instance lazily by cluster role: a leader creates a local manager and registers it with RPC,
 * a member gets an RPC proxy to the main node and reads no XML, and any other state creates a
 * plain local manager. An environment change clears the singleton so the next call rebuilds it,
 * and servlet stop calls shutdown, which disposes the DB cache and deletes the cache directory.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.cache.CacheConfiguration;
import com.fr.cache.CacheEventAdapter;
import com.fr.cache.CacheException;
import com.fr.cache.CacheProvider;
import com.fr.cache.FRCache;
import com.fr.cache.MemoryStore;
import com.fr.cache.Status;
import com.fr.cache.Unity;
import com.fr.cluster.rpc.RPC;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvSignOutListener;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器CPT缓存管理类
 */
public class CacheManager extends XMLFileManager implements CacheProvider,
		CacheManagerProvider {

	/**
	 * Holds either a local CacheManager or, on a cluster member, an RPC proxy to the main node;
	 * null until first requested and again after an environment change.
	 */
	private static CacheManagerProvider cacheManager = null;
	private File cacheDirectory = null;// 只读属性

	/**
	 * Default is 4 * 1024 * 1024 = 4,194,304; replaced by the maxMemSize attribute of the Basic
	 * tag when present.
	 */
	private int maxMemSize = 4 * 1024 * 1024;
	/**
	 * Field initializers run before the constructor body, so createDBCache in the constructor
	 * builds the DB cache from this default configuration object.
	 */
	private CacheConfiguration dbConfig = new CacheConfiguration();
	private CacheConfiguration cptConfig = new CacheConfiguration();
	private Status status;

	private Thread shutdownHook;

	private FRCache db_cache;
	private boolean alwaysReloadTpl = true;

	static {
		// Registered once when the class loads: an environment change only clears the singleton,
		// sign-out deletes the ServerSvgs folder through the current provider, and servlet stop
		// shuts down an existing instance without creating one.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				CacheManager.envChanged();
			}
		});

		GeneralContext.addEnvSignOutListener(new EnvSignOutListener() {

			public void envExited() {
				getProviderInstance().doWhenSignOutEnv();
			}
		});
		ServletContext.addServletContextListener(new ServletContextAdapter() {

			public void onServletStop() {
				if (cacheManager != null) {
					cacheManager.shutdown();
				}
			}
		});


	}
	
    /**
     * 唯一实例
     * @return 唯一实例。
     */
	public synchronized static CacheManager getInstance() {
		return (CacheManager) getProviderInstance();
	}

	/**
	 * 唯一实例
	 * @return 唯一实例。
	 */
	public synchronized static CacheManagerProvider getProviderInstance() {
		// On a cluster member isClusterMember has stored the proxy and returns true, so it is
		// returned without reading XML; otherwise a fresh local manager has just been stored and
		// readXMLFile loads it.
		if (cacheManager == null) {
			if (isClusterMember()) {
				return cacheManager;
			} else {
				cacheManager.readXMLFile();
			}
		}
		return cacheManager;
	}

	private synchronized static boolean isClusterMember() {

		// Assigns cacheManager for every cluster state; the returned flag only tells the caller
		// whether to skip loading cache.xml.
		switch (BaseClusterHelper.getClusterState()) {
			case LEADER:
				cacheManager = new CacheManager();
				RPC.registerSkeleton(cacheManager);
				return false;
			case MEMBER:
				String ip =  BaseClusterHelper.getMainServiceIP();
				cacheManager = (CacheManagerProvider) RPC.getProxy(CacheManager.class, ip);
				return true;
			default:
				cacheManager = new CacheManager();
				return false;
		}
	}
	/**
	 * 读流
	 * @param inputStream 输入流
	 * @throws Exception 读取过程中可能出现的异常
	 */
	@Override
	public void readFromInputStream(InputStream inputStream) throws Exception {
		// A fresh instance, with its own new DB cache, is filled from the stream, then it replaces
		// the singleton and is written back to the environment.
		CacheManager result = new CacheManager();
		XMLTools.readInputStreamXML(result, inputStream);
		cacheManager = result;
		GeneralContext.getEnvProvider().writeResource(cacheManager);
	}
	
	private synchronized static void envChanged() {
		cacheManager = null;
	}

	private CacheManager() {
		this.status = Status.STATUS_UNINITIALISED;
	
		this.status = Status.STATUS_ALIVE;
		db_cache = createDBCache();
	}
	

	/**
	 * 当切换环境时，做一些事
	 */
	public void doWhenSignOutEnv() {
		StableUtils.deleteFile(new File(StableUtils.pathJoin(
				this.getCacheDirectory().getPath(), "ServerSvgs")));
	}

	public String fileName() {
		return "cache.xml";
	}

	/**
	 * 获取缓存中的DBTableData
	 */
	public AbstractDBDataModel get(Connection database, String query,
			long cursor) {
		// The lookup runs outside the lock; a missing entry, or one whose isCheckRowOver is false,
		// is rebuilt under the instance lock and stored under an equal key, replacing the old
		// entry.
		AbstractDBDataModel dbTableData = (AbstractDBDataModel) db_cache
				.getObject(new DBKey(database, query));
		if (dbTableData == null || !dbTableData.isCheckRowOver()) {
		    synchronized(this) {
		        FRLogger.getLogger().info("SQL: " + query);
		        dbTableData =  DBTableData.createCacheableDBResultSet(database, query, cursor);
		        db_cache.put(new DBKey(database, query), dbTableData);
		    }	
		} else {
			FRLogger.getLogger().info(Inter.getLocText("FR-Engine_getDataFromCache") + query);	
		}
		return dbTableData;
	}
	
	/**
	 * 获取缓存中的存储过程数据
	 */
	public Object[] getProcedureDataModel(Connection database, String query, Object storeProcedure, CalculatorProvider calculator) {
	    // The whole lookup runs under the instance lock. The key holds the evaluated input
	    // parameters, so the same query with other parameter values gets its own entry, and an
	    // empty cached array counts as missing.
	    synchronized (this) {
	        DBKey4Procedure key = new DBKey4Procedure(database, query, createStoreProcedureParas((StoreProcedure) storeProcedure, calculator));
	        ProcedureDataModel[] procedures = null;
	        procedures = (ProcedureDataModel[]) db_cache.getObject(key);
	        if (procedures == null || procedures.length <= 0) {
	            FRLogger.getLogger().info("SQL: " + query);
	            procedures = ((StoreProcedure) storeProcedure).creatCacheableDataModel(calculator, true);
	            db_cache.put(new DBKey4Procedure(database, query, createStoreProcedureParas((StoreProcedure) storeProcedure, calculator)), procedures);
	        } else {
	            FRLogger.getLogger().info(Inter.getLocText("FR-Engine_getDataFromCache") + query);
	        }
	        return procedures;
	    }
	}


    /**
     * Turns the procedure's IN parameters into name-to-value pairs: formula-like values are
     * evaluated with the calculator, other values are kept as given. A null procedure gives an
     * empty map, and a parameter whose evaluation fails is logged and left out.
     */
    private Map<String, Object> createStoreProcedureParas(StoreProcedure procedure, CalculatorProvider calculator) {
        Map<String, Object> paraMap  = new HashMap<String, Object>();
        if (procedure != null){
            Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(calculator, procedure.get_IN_Parameters()));
            for (int j = 0; j < parameters.length; j++) {
                Parameter para =  parameters[j];
                Object paraName = para.getName();
                Object paraValue = para.getValue();
                if (StableUtils.canBeFormula(paraValue)) {
                     try {
                        paraMap.put(paraName.toString(), calculator.eval(paraValue.toString()));
                    } catch (UtilEvalError e) {
                   	 FRLogger.getLogger().error(e.getMessage(), e);
                    }
                } else {
                    paraMap.put(paraName.toString(), paraValue);
                }
            }
        }
        return paraMap;
    }
	public File getCacheDirectory() {
		// Lazily defaults to the cache folder under the environment home and creates it; a
		// directory already set from XML is returned as given, without mkdirs.
		if (cacheDirectory == null) {
			cacheDirectory = getApplicationDefaultCacheFolder();
			try {
				StableUtils.mkdirs(cacheDirectory);
			} catch (Exception e) {
				throw new RuntimeException(
						"Can't create or access the directory: "
								+ cacheDirectory
								+ ", please check your Permissions.", e);
			}
			cacheDirectory.deleteOnExit();// 只会被删除空目录
		}

		return cacheDirectory;
	}

	private void setCacheDirectory(File cacheDirectory) {
		this.cacheDirectory = cacheDirectory;
	}

	public int getMaxMemSize() {
		return maxMemSize;
	}

	public void setMaxMemSize(int maxMemSize) {
		this.maxMemSize = maxMemSize;
	}

	public CacheConfiguration getDbConfig() {
		return dbConfig;
	}

	public void setDbConfig(CacheConfiguration dbConfig) {
		this.dbConfig = dbConfig;
	}

	public CacheConfiguration getCptConfig() {
		return cptConfig;
	}

	/**
	 * 设置总是重新读取模板
	 * @param alwaysReloadTpl 重新读取模板
	 */
	public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
		this.alwaysReloadTpl = alwaysReloadTpl;
	}

	public boolean isAlwaysReloadTpl() {
		return this.alwaysReloadTpl;
	}

	/**
	 * The cache is built from dbConfig as it stands at this call. Its listener destroys
	 * AbstractDBDataModel values on removal, expiry and dispose, rethrowing any failure as
	 * CacheException; other values, such as procedure arrays, are not destroyed.
	 */
	public FRCache createDBCache() {
		FRCache db_cache = new FRCache(dbConfig);

		// 给CacheObject的listener加入释放AbstractDataModel资源的功能
		db_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
			public void notifyElementRemoved(FRCache cache, Unity e)
					throws CacheException {
				Object obj = e.getObjectValue();
				if (obj instanceof AbstractDBDataModel) {
					AbstractDBDataModel data = (AbstractDBDataModel) obj;
					try {
						data.tryDestroy();
					} catch (Exception e1) {

						throw new CacheException(e1.getMessage(), e1);
					}
				}
			}

			public void notifyElementExpired(FRCache cache, Unity e) {
				Object obj = e.getObjectValue();
				if (obj instanceof AbstractDBDataModel) {
					AbstractDBDataModel data = (AbstractDBDataModel) obj;
					try {
						data.tryDestroy();
					} catch (Exception e1) {

						throw new CacheException(e1.getMessage(), e1);
					}
				}
			}


			 public void dispose() {
			        MemoryStore store = db_cache.getStore();
			        Object[] keys = store.getKeyArray();
			        for (int i = 0; i < keys.length; i++) {
			            Object obj = store.get(keys[i]).getObjectValue();
			            if (obj instanceof AbstractDBDataModel) {
			                AbstractDBDataModel data = (AbstractDBDataModel) obj;
			                try {
			                    data.tryDestroy();
			                } catch (Exception e) {
			                    throw new CacheException(e.getMessage(), e);
			                }
			            }
			        }
			    }

	});
		

		return db_cache;
	}

	public void readXML(XMLableReader reader) {
		// Only child nodes are handled and unknown tags are ignored. A Basic attribute that is
		// absent keeps the current value, and a non-numeric maxMemSize makes Integer.parseInt
		// throw NumberFormatException.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("XMLVersion")) {
				String versionNumber = null;
				if ((versionNumber = reader.getElementValue()) != null) {
					reader.setXmlVersionByString(versionNumber);
				}
			} else if ("Basic".equals(tagName)) {
				String pathStr = null;
				if ((pathStr = reader.getAttrAsString("cacheDirectory", null)) != null) {
					this.setCacheDirectory(new File(pathStr));
				}
				String maxMemSizeStr = null;
				if ((maxMemSizeStr = reader.getAttrAsString("maxMemSize", null)) != null) {
					this.setMaxMemSize(Integer.parseInt(maxMemSizeStr));
				}
			} else if ("DBConfig".equals(tagName)) {
				if (dbConfig == null) {
					CacheConfiguration object = new CacheConfiguration();
					reader.readXMLObject(object);
					this.setDbConfig(object);
				} else {
					reader.readXMLObject(this.getDbConfig());
				}
			} else if ("AlwaysReloadTpl".equals(tagName)) {
				// Boolean.valueOf gives true only for the text true in any letter case, so a
				// missing or other value sets false.
				this.setAlwaysReloadTpl(Boolean.valueOf(reader.getElementValue()));
			} else if ("CPTConfig".equals(tagName)) {
				// 读cpt缓存的xml
				if (this.getCptConfig() == null) {
					CacheConfiguration object = new CacheConfiguration();
					reader.readXMLObject(object);
					this.setDbConfig(object);
				} else {
					reader.readXMLObject(this.getCptConfig());
				}
			}
		}
	}

	private File getApplicationDefaultCacheFolder() {
		return new File(ProductConstants.getEnvHome(), "cache");
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CacheParameters");
		writer.startTAG("Basic");
		// The path is written only when it differs from the default folder. If the directory was
		// never resolved the field is null, the comparison fails, and getCacheDirectory resolves
		// and writes the default path.
		if (!getApplicationDefaultCacheFolder().equals(cacheDirectory)) {
			writer.attr("cacheDirectory", this.getCacheDirectory().getAbsolutePath());
		}
		writer.attr("maxMemSize", this.getMaxMemSize());
		writer.end();

		if (dbConfig != null) {
			writer.startTAG("DBConfig");
			dbConfig.writeXML(writer);
			writer.end();
		}
		if (cptConfig != null) {
			writer.startTAG("CPTConfig");
			cptConfig.writeXML(writer);
			writer.end();
		}
		writer.startTAG("AlwaysReloadTpl")
			.textNode(String.valueOf(this.isAlwaysReloadTpl())).end();

		writer.end();
	}

	// -----------------------------释放缓存-----------------------
	/**
	 * Shuts down the CacheManager.
	 */
	public void shutdown() {
		// Locks on the class, like the static synchronized methods, and returns early once
		// STATUS_SHUTDOWN is set, so repeated calls dispose the cache only once.
		synchronized (CacheManager.class) {
			if (ComparatorUtils.equals(status , Status.STATUS_SHUTDOWN)) {
				return;
			}
			if (db_cache != null) {
				db_cache.dispose();
			}
			StableUtils.deleteFile(cacheDirectory);
			status = Status.STATUS_SHUTDOWN;
		}
	}

	// -----------------------------缓存key-----------------------
	private interface PoolKey extends Serializable {
	}

	/**
	 * Keys match when both connection and query are equal; the hash adds the two hash codes, so
	 * hashes 10 and 32 give 42, with int overflow wrapping.
	 */
	private static class DBKey implements PoolKey {
		protected Connection database;
		protected String query;

		public DBKey(Connection database, String query) {
			this.database = database;
			this.query = query;
		}

		public int hashCode() {
			return database.hashCode() + query.hashCode();
		}

		public boolean equals(Object obj) {
			return (obj instanceof DBKey)
					&& ComparatorUtils.equals(((DBKey) obj).database,
							this.database)
					&& ComparatorUtils.equals(((DBKey) obj).query, this.query);
		}
	}

	/**
	 * Adds the evaluated parameter map to the key; its equals accepts only another
	 * DBKey4Procedure.
	 */
	private static class DBKey4Procedure extends DBKey {

	    private Map<String, Object> paraValues = new HashMap<String, Object>();

	    public DBKey4Procedure(Connection database, String query, Map<String, Object> paraValues) {
	        super(database, query);
	        this.paraValues = paraValues;
	    }

	    public int hashCode() {
	        return super.hashCode() + paraValues.hashCode();
	    }

	    public boolean equals(Object obj) {
	        if (!(obj instanceof DBKey4Procedure)) {
	            return false;
	        }
	        return  ComparatorUtils.equals(((DBKey4Procedure) obj).database, this.database)
	                && ComparatorUtils.equals(((DBKey4Procedure) obj).query, this.query)
	                && isParaValueMatched(((DBKey4Procedure) obj).paraValues);
	    }

	    /**
	     * Each entry in the other key's map must have an equal value under the same name in this
	     * map; a null map from the other key matches.
	     */
	    private boolean isParaValueMatched(Map<String, Object> paraMap) {
	        if (paraMap != null){
	            for (Map.Entry<String, Object> entry : paraMap.entrySet()){
	                if (!ComparatorUtils.equals(this.paraValues.get(entry.getKey()), entry.getValue())){
	                    return false;
	                }
	            }
	        }
	        return true;
	    }
	}
	
	/**
	 * 持久化到资源库
	 * 
	 * @return 是否持久化成功
	 * @throws Exception
	 *             持久化失败
	 */
	public boolean writeResource() throws Exception {
		// Persists whatever getProviderInstance returns, building the singleton first if it was
		// cleared.
		return FRContext.getCurrentEnv().writeResource(getProviderInstance());
	}

	/**
	 * Clearing first forces a new instance, so the cluster role and cache.xml are resolved again.
	 */
	public static void reinit() {
		envChanged();
		getProviderInstance();
	}
}
