/*
 * Reads back the SessionIDInfor that RepositoryDeal stores in its calculator under
 * SessionIDInfor.KEY.
 */
package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;

public class RepositoryHelper {

	/**
	 * 从Repository里面获取SessionIDInfor。
	 */
	public static SessionIDInfor getSessionIDInfor(Repository repo) {
		return (SessionIDInfor)repo.getCalculator().getAttribute(SessionIDInfor.KEY);
	}
}
