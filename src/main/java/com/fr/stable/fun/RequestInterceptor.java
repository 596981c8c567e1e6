/*
 * Mutable, layered receiver for front-end requests that arrive as repeated GET or POST calls.
 * ActionKey is a value key built from op, cmd and plugin ID, usable as a key in hash-based
 * collections.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Layer;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.web.RequestCMDReceiver;

/**
  * 前端请求拦截器(基于反复Get/Post的请求).
 */
public interface RequestInterceptor extends Mutable, RequestCMDReceiver, Layer {
	
	public static final String MARK_STRING = "RequestInterceptor";
	
	/**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;

	public static class ActionKey {
		private String op;
		private String cmd;
		private String pluginID;
		
		/**
		 * A null pluginID becomes an empty string, so equals and hashCode can call methods on it;
		 * op and cmd are stored as given.
		 */
		public static ActionKey create(String op, String cmd, String pluginID) {
			if(pluginID == null){
				pluginID = "";
			}
			return new ActionKey(op, cmd, pluginID);
		}
		
		private ActionKey(String op, String cmd, String pluginID){
			this.op = op;
			this.cmd = cmd;
			this.pluginID = pluginID;
		}
		
		public String getOp() {
			return op;
		}

		public String getCmd() {
			return cmd;
		}

		public String getPluginID() {
			return pluginID;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			// The getClass comparison, unlike instanceof, means objects of any other runtime class
			// are never equal to this key.
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			final ActionKey key = (ActionKey) o;
			
			if (!op.equals(key.op)) {
				return false;
			}

			if (!cmd.equals(key.cmd)) {
				return false;
			}
			
			if (!pluginID.equals(key.pluginID)) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result;
			// Combines the same three fields that equals compares, using multiplier 31, so equal
			// keys always get equal hashes.
			result = op.hashCode();
			result = 31 * result + cmd.hashCode();
			result = 31 * result + pluginID.hashCode();
			return result;
		}
	}
	

}
