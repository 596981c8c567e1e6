package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.json.JSONObject;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Function record is  check how many times for the function processor data sort in web service or client has been invoked.
 */
public class FunctionRecorderManager extends AbstractFunctionProcessor{

    /**
     * Period in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private static final long SLEEP_TIME = 2 * 60 * 1000;   //try to record to db every two minutes.

    private  ConcurrentHashMap <Integer, Integer> funcMap = new ConcurrentHashMap<Integer, Integer>();  //key--function id; value -- the times function has been called

    private Timer scheduleTimer;

    private JdbcTemplate jdbcTemplate;
    
    /**
     * When false, recordFunction(FunctionProcessor) ignores calls, but recordFunction(int) still
     * counts.
     */
    private boolean needRecordFunction = true;

	/**
	 * Eager singleton; creating it starts the record timer at class load.
	 */
	private static FunctionRecorderManager functionRecorderManager = new FunctionRecorderManager();
	
	public static FunctionRecorderManager getInstance(){
			
			return functionRecorderManager;
	}

    private FunctionRecorderManager(){
        init();
    }


    /**
     * Init jdbc template and schedule insert function record
     */
    public void init(){
        // A failure here is only logged, so jdbcTemplate may stay null and no timer runs.
        try {
            jdbcTemplate = new JdbcTemplate(DBRecordManager.getDB());
            initRecordTimer();

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    private void executeInsert(Insert insert) throws  Exception{
        if (insert == null) {
            return;
        }
        this.jdbcTemplate.execute(insert);
    }


    /**
     * Record function into map cache
     * @param func
     */
    @Override
    public void recordFunction(FunctionProcessor func){
    	
    	if (!needRecordFunction) {
    		
    		return ;
    	}

        recordFunction(func.getId());
    }

    public void setNeedRecordFunction(boolean needRecordFunction) {
		this.needRecordFunction = needRecordFunction;
	}

    /**
     * Record function into map cache
     * @param funcId
     */
    @Override
    public void recordFunction(int funcId){

        // The read and the put are separate steps, so two threads counting the same id at once can
        // lose an increment.
        int sum = funcMap.containsKey(funcId)? funcMap.get(funcId):0;

        funcMap.put(funcId, ++sum);
    }


    /**
     * NOTE!!!!! might be time-consuming, restrain from using it in synchronous methods(method in render thread).
     */
    protected void recordIntoDB(){
        String funcJson = toString();
        Insert insert = FunctionRecord.getInstance().createInsert(funcJson, new Date());
        Connection connection = null;
        // The table is created, or checked, before every insert so the first write finds it
        // present.
        try {
            TableObject table = new FR_FUNCTIONRECORD();
            connection = DBRecordManager.getDB().createConnection();
            table.createTable(connection);
            executeInsert(insert);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
            // On failure the counts are kept and retried on the next timer run.
            return;
        } finally {
            DBUtils.closeConnection(connection);
        }
        // Counts recorded between toString() above and this clear are dropped.
        funcMap.clear();
    }

    /**
     * Schedule the record task to run every SLEEP_TIME milliseconds.
     */
    private void initRecordTimer() {
        scheduleTimer = new Timer();
        // First run is immediate, then every SLEEP_TIME; java.util.Timer uses a non-daemon thread.
        scheduleTimer.schedule(new FunctionRecordTimerTask(), new Date(), SLEEP_TIME);
    }



    /**
     *
     * Just for re-write table name when creating fr_functionrecord table
     */
    protected class FR_FUNCTIONRECORD extends AbstractTableObject{
        public Table getTable() {
            return new Table("fr_functionrecord");
        }

        @Override
        public void initColumns() {
            addColumn("func", Types.VARCHAR, new ColumnSize(255));
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    @Override
    public String toString() {
        // Serialises the counts as a JSON object keyed by function id.
        return new JSONObject(this.funcMap).toString();
    }

    protected boolean isEmpty() {
        return funcMap.isEmpty();
    }

    private class FunctionRecordTimerTask extends TimerTask{

        @Override
        public void run(){
            // Nothing is written when no function has been counted since the last clear.
            if (funcMap.isEmpty()) {
                return;
            }
            recordIntoDB();
        }
    }
}
