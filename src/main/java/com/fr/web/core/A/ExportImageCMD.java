/*
 * Serves "export_image" by polling the Base64 image cache every 500 ms until the requested id
 * appears, bounded by a 10 second Timer that sets a failure flag; either way
 * Base64ImageResourceHelper.output writes the response.
 */
package com.fr.web.core.A;

import com.fr.base.FRContext;
import com.fr.cache.Base64ImageSource;
import com.fr.web.Base64ImageResourceHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图片尚未导出时等待其生成后再输出，超时则直接输出
 */
public class ExportImageCMD extends ActionNoSessionCMD {
	private static final int TIMEOUT_MS = 10000;
	private static final int POLL_INTERVAL_MS = 500;

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		// Without an id, or when the image is already cached, output runs at once and no timer is
		// created.
		if (id != null && Base64ImageSource.getBase64Image(id) == null) {
			final AtomicBoolean exportFailed = new AtomicBoolean(false);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					FRContext.getLogger().info("export image error!");
					exportFailed.set(true);
					// Cancelling from inside the task ends the Timer's thread after its single
					// run.
					timer.cancel();
				}
			}, TIMEOUT_MS);
			//轮询等待图片生成，生成后跳出这个循环
			do {
				//定时器超时后跳出循环
				if (exportFailed.get()) {
					Base64ImageResourceHelper.output(req, res);
					return;
				}
				// The flag is checked only before each sleep, so after the 10 s deadline output
				// can follow up to one 500 ms interval late.
				Thread.sleep(POLL_INTERVAL_MS);
			} while (Base64ImageSource.getBase64Image(id) == null);
			// Cancelling on success keeps the timer from firing later and logging an error for an
			// image that did arrive.
			timer.cancel();
		}
		Base64ImageResourceHelper.output(req, res);
	}

	public String getCMD() {
		return "export_image";
	}
}
