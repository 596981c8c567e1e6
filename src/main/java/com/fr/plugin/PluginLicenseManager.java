/*
 * Keeps one shared record of plugin licenses, keyed by plugin ID, and decides whether each plugin
 * may run. checkLic rejects a damaged jar first. If the license is valid and bound to this
 * machine, lock or project, it checks the time span; otherwise it falls back to trial. Trial start
 * times live in licTrialSchedule: readConfig fills it from an encrypted file in the environment
 * home through readXML, and writeConfig saves it back. Both maps are cleared and reloaded when the
 * environment changes, and licenses enter licenseMap through registerPaid or
 * addRemotePluginLicense.
 */
package com.fr.plugin;

import Sense4.Elite4;
import Sense4.LockUtils;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.general.AppContentGenerator;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.LicUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Authorize;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件授权管理，负责授权校验以及试用期的本地记录。
 */
public class PluginLicenseManager implements XMLable{

	//插件试用时间.
	private static final int TRIAL_TIME = 90;
	private static final int TIMEOUT = 0;
    /**
     * Milliseconds in one day, 86,400,000, which fits in an int.
     */
    private static final int MS_OF_A_DAY = 24*3600*1000;
    /**
     * License life is counted in months of 30 days, so a life of "12" gives 360 days.
     */
    private static final int DAYS_OF_A_MONTH = 30;

	//某些插件初试试用的本地时间表..
	private static final String LOCAL_PLUGIN = "some.info";

	/**
	 * Built when the class loads, so the constructor's file read and listener registration happen
	 * once.
	 */
	private static final PluginLicenseManager PLUGIN_LICENSE_MANAGER = new PluginLicenseManager();

	//key为插件ID，value为授权文件
	public Map<String,PluginLicense> licenseMap = new HashMap<String,PluginLicense>();
	//某些插件初试试用的本地时间表..
	public HashMap<String,String> licTrialSchedule = new HashMap<String, String>();
	
	private PluginLicenseManager(){
		readConfig();
		//添加环境监听器，当环境改变的时候，清空LicenseMap，重新读取.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged(){
				// Clearing before the re-read keeps entries from the previous environment from
				// carrying over into the new one.
				if(licenseMap != null && licTrialSchedule != null){
					licenseMap.clear();
					licTrialSchedule.clear();
					readConfig();
				}
			}
		});
	}
	
	public static PluginLicenseManager getInstance(){
		return PLUGIN_LICENSE_MANAGER;
	}
	
    /**
     * 一般插件注册完成之后会调用，完成对licence的读取，以便决定是否可用.
     */
	public void registerPaid(Authorize license, PluginSimplify plugin) {
		// Registering the same plugin ID again replaces the earlier license entry.
		licenseMap.put(plugin.getPluginID(), new PluginLicense(license, plugin.getPluginID()));
    }

    /**
     * 插件是否免费版.
     * @param plugin
     * @return 
     */
    public boolean isFree(Plugin plugin){
    	// An ID with no entry resolves to the shared PluginLicense.NULL, so "free" is decided by
    	// whether the found license has a blank plugin ID.
    	return StringUtils.isBlank(getPluginLicenseByID(plugin.getId()).getPluginID());
    }

    /**
     * 根据插件ID判断插件是否可用.
     * @param pluginId
     * @return 是否可用.
     */
    public boolean readStateByID(String pluginId) {
    	PluginLicense pluginLicense = getPluginLicenseByID(pluginId);
    	// Availability is whatever checkLic, trial or licTimeCheck last set on this license
    	// object.
    	return pluginLicense != null && pluginLicense.isAvailable();
    }
    
    /**
     * 根据插件ID，获取授权对象，如果为null，返回一个空的授权.
     * @param pluginId 插件ID
     * @return 授权对象.
     */
    public PluginLicense getPluginLicenseByID(String pluginId) {
    	PluginLicense license = licenseMap.get(pluginId);
    	if (license == null) {
    		// Callers such as trial set fields on the returned object, so for an ID with no entry
    		// those changes land on the shared PluginLicense.NULL instance.
    		return PluginLicense.NULL;
    	}
    	return license;
	}
	
    /**
     * 根据Licence类型 验证插件是否过期.
     * @param plugin
     * @throws Exception
     */
    public boolean checkLic(Plugin plugin, PluginLicense pl) throws Exception {
    	//jar包是否损坏，已损坏则不可使用.
        if (!pl.isJarIntact()) {
        	// A damaged jar is marked and reported by plugin name, and no trial is offered.
        	pl.jarDamage();
        	PluginMessage.jarDamage(plugin.getName());
        	return false;
        }
        // Validity and binding must both pass for the time check to run. A license that passes
        // both but has expired returns false without falling back to trial.
        if(pl.isValid() && licTypeCheck(pl)) {
            return licTimeCheck(plugin, pl);    
        } else{ //如果licence不符合要求,进入试用
            return trial(plugin);
        }
    }
    
	/**
	 * 试用插件.
	 */
	public boolean trial(Plugin plugin) throws Exception {
		// With no license bytes, or with a temporary license not used with a lock, the trial has
		// no time limit: no start time is recorded and no left time is set.
		if(isTempOrUnregisted()) {
			PluginLicense pluginLicense = getPluginLicenseByID(plugin.getId());
			pluginLicense.setPluginID(plugin.getId());
			pluginLicense.setTrial(true);
			pluginLicense.setAvailable(true);
		} else {
			String startTime = licTrialSchedule.get(plugin.getId());
			PluginLicense pluginLicense = getPluginLicenseByID(plugin.getId());
			pluginLicense.setPluginID(plugin.getId());
			pluginLicense.setTrial(true);
			if (startTime != null) {
				long nowTime = System.currentTimeMillis();
				long d = nowTime - Long.parseLong(startTime);
				// Integer division floors to whole days. A start 91.5 days ago gives 91 > 90, so
				// the trial has expired; exactly 90 days gives 0 days left but the plugin is still
				// available.
				int betweenDays = Integer.parseInt(String.valueOf(d/MS_OF_A_DAY));
				if (betweenDays > TRIAL_TIME) {
					pluginLicense.setAvailable(false);
					pluginLicense.setLeftTime(0);
					String msg = plugin.getName() + Inter.getLocText("FR-Plugin-Plug-trial_Expired") + plugin.getId();
					FRLogger.getLogger().error(msg);
					return false;
				} else {
					pluginLicense.setAvailable(true);
					pluginLicense.setLeftTime(TRIAL_TIME - betweenDays);
				}
			} else {
				//尚无试用记录，记录本地开始时间
				pluginLicense.setAvailable(true);
				pluginLicense.setLeftTime(TRIAL_TIME);
				// The first trial stores the current milliseconds as text and saves at once, so
				// the start date survives a restart.
				licTrialSchedule.put(pluginLicense.getPluginID(), System.currentTimeMillis()+"");
				writeConfig();
			}
		}
		return true;
	}
	
	private boolean isTempOrUnregisted() {
		// && binds tighter than ||, so this is true when there are no license bytes, or when there
		// are bytes, the license is temporary and the lock is not in use.
		return ComparatorUtils.equals(FRCoreContext.getBytes(), null) || 
	              !ComparatorUtils.equals(FRCoreContext.getBytes(), null) && LicUtils.isTempLic() && 
	              !ConfigManager.getProviderInstance().isLicUseLock();
	}

	/**
     * licence类型检测.
     * @param pluginLicense
     * @return
     */
	private boolean licTypeCheck(PluginLicense pluginLicense) {
		// MACHINE needs both a local MAC address and the machine UUID to match the stored values.
		if(PluginLicType.parse(pluginLicense.getLicType()) == PluginLicType.MACHINE){  
            return checkMACAddress(pluginLicense.getMACAddress()) && checkUUID(pluginLicense.getMachineID());
        } else if(PluginLicType.parse(pluginLicense.getLicType()) == PluginLicType.LIC_LOCK && ConfigManager.getProviderInstance().isLicUseLock()) {
            try {
            	// LOCK_LIC counts only when the configuration uses the lock. Any Throwable while
            	// reading the serial, including an Error, counts as a mismatch.
            	return ComparatorUtils.equals(LockUtils.toHexString(Elite4.readElite4Serial()), pluginLicense.getLicLock());
            } catch (Throwable t) {
            	return false;
            }
        } else if(PluginLicType.parse(pluginLicense.getLicType()) == PluginLicType.PROJECT) {
        	// PROJECT compares the generated application content with the stored project ID.
        	return ComparatorUtils.equals(AppContentGenerator.generateAppContent(),pluginLicense.getProjectID());
        } else {
        	// Any other type, or a lock license while the lock is not in use, fails the binding
        	// check and leads to trial.
        	return false;
        }
	}
	
	/**
	 * 检查MAC地址是否相同.
	 * @param MACAddress 
	 * @return 是否相同.
	 */
	public boolean checkMACAddress(String MACAddress) {
		String[] macAddresses;
		try {
			// A match on any one local address is enough. A failure to read the addresses is
			// logged and treated as no match.
			macAddresses = GeneralUtils.getMacAddresses();
			for (String macAddress : macAddresses) {
				if (ComparatorUtils.equals(macAddress, MACAddress)) {
					return true;
				}
			}
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * 检查UUID是否相同.
	 * @param UUIDStr
	 * @return 是否相同.
	 */
	public boolean checkUUID(String UUIDStr) {
		return ComparatorUtils.equals(GeneralUtils.getUUID(), UUIDStr);
	}
	
	/**
	 * 检查licence是否过期.
	 * @param plugin
	 * @param pluginLicense
	 * @return 是否在有效期内.
	 */
    private boolean licTimeCheck(Plugin plugin, PluginLicense pluginLicense) throws Exception {
		String startTime = pluginLicense.getStartTime();
		if (startTime != null) {
			long nowTime = System.currentTimeMillis();
			// The start time is epoch milliseconds as text. Text that is not a number throws
			// NumberFormatException, which propagates out of checkLic.
			long d = nowTime - Long.parseLong(startTime);

            int betweenDays = Integer.parseInt(String.valueOf(d/MS_OF_A_DAY));
            // For example, a start 100 days ago with a life of "3" gives 90 days, so the license
            // has expired; a life of "6" gives 180 days with 80 left.
            int lifeTime = Integer.parseInt(pluginLicense.getPluginLife()) * DAYS_OF_A_MONTH ;
			if (betweenDays <= lifeTime ) {      //判断授权到期时间。
				pluginLicense.setAvailable(true);
                pluginLicense.setLeftTime(lifeTime - betweenDays);   //单位是天
				return true;
			} else {
				pluginLicense.setAvailable(false);
				pluginLicense.setLeftTime(0);
				String msg = plugin.getName() + Inter.getLocText("FR-Plugin-Plug_Expired") + plugin.getId();
				FRLogger.getLogger().error(msg);
				return false;
			}
		} else {
			// A missing start time returns false without changing the available flag.
			return false;
		}
	}
	
	/**
	 * 写config.
	 */
	public void writeConfig(){
		// Writes a pluginID element with one child per plugin ID whose text is its start time.
		// readXML reads the same layout.
		File file = new File(StableUtils.pathJoin(
				ProductConstants.getEnvHome(),
				LOCAL_PLUGIN));
		FileOutputStream fileOS;
		try {
			fileOS = new FileOutputStream(file);
			OutputStreamWriter stream = new OutputStreamWriter(
					fileOS, "UTF-8");
			PrintWriter pw = new PrintWriter(stream);
			XMLPrintWriter writer = XMLPrintWriter.create(pw);
			writer.startTAG("pluginID");
			for (Map.Entry<String, String> licTrial : licTrialSchedule.entrySet()) {
				writer.startTAG(licTrial.getKey()).textNode(licTrial.getValue()).end();
			}
			writer.end();
			writer.flush();
			writer.close();
			pw.close();
			stream.close();
			fileOS.close();
			// Encryption runs only after every stream is closed, so it works on the complete file.
			PluginManagerHelper.fileEncrypt(file);

		} catch (FileNotFoundException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} catch (IOException e){
			FRContext.getLogger().error(e.getMessage(), e);
        }
	}
	
	public PluginLicense[] getPluginLicenses(){
		// Returns a snapshot array, so later map changes do not show in it.
		return licenseMap.values().toArray(new PluginLicense[licenseMap.size()]);
	}
	
	/**
	 * 读取插件config.
	 */
	private void readConfig() {
		try {
			File file = new File(StableUtils.pathJoin(
					ProductConstants.getEnvHome(),
					LOCAL_PLUGIN));
			// No file means there are no trial records yet.
			if (!file.exists()) {
				return;
			}
			//利用插件框架的解密去解密....
			ByteArrayInputStream bty = PluginManagerHelper.XMLLileDecrypt(file);
			if(bty != null){
				XMLTools.readInputStreamXML(this, bty);
			}
		} catch (Exception e) {
		}
	}

	public void addRemotePluginLicense(PluginLicense pluginLicense) {
		licenseMap.put(pluginLicense.getPluginID(), pluginLicense);
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Each child tag name is a plugin ID and its text is the trial start in milliseconds.
		if (reader.isChildNode()) {
			String licTrial = reader.getTagName();
			String startTime = reader.getElementValue();
			licTrialSchedule.put(licTrial, startTime);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
    }
}
