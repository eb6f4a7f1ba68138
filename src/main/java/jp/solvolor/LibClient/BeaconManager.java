/*
 * Builds beacon request URLs and sends them from one background worker, so callers never wait on
 * the network. Callers enqueue either ready URLs or event beacons. Event beacons are built from a
 * base URL chosen by type, plus the area, device and station values that the setters store under
 * param_lock. The worker takes URLs in queue order, issues a GET for each and discards the body.
 * It starts in the constructor and runs until dispose cancels it.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HTTPClientReceiver;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

public class BeaconManager
{
	static final LogCategory	log				= new LogCategory("BeaconManager");

	public interface Callback
	{
	}

	BeaconWorker				worker;
	final Handler				handler;
	final SolvolorMeta			app_meta;
	final Callback				callback;
	final Context				context;
	/**
	 * Unbounded, so put does not wait in practice. URLs queued after dispose are never sent.
	 */
	final LinkedBlockingQueue<String> queue			= new LinkedBlockingQueue<String>();

	public BeaconManager(Context context, Handler handler, SolvolorMeta app_meta, Callback callback)
	{
		this.context = context;
		this.handler = handler;
		this.callback = callback;
		this.app_meta = app_meta;

		worker = new BeaconWorker();
		worker.start();
	}

	public void dispose()
	{
		if (worker != null)
		{
			worker.joinASync(log, "BeaconManager");
			worker = null;
		}
	}

	public void onUIActivated()
	{
	}

	public void onUIDeactivated()
	{
	}

	static final int	BEACON_LOG_VIEW	= 400;
	static final int	BEACON_LOG_CLICK	= 401;
	static final int	BEACON_LOG_SITE	= 402;

	/**
	 * Guards area_id, app_type and station_id, which the setters write while URL builders on other
	 * threads read them.
	 */
	final Object param_lock = new Object();
	String area_id;
	String app_type;
	String station_id;

	public void onAreaAuthComplete(String area_id, String app_type)
	{
		synchronized (param_lock)
		{
			this.area_id = (area_id == null ? "OUT" : area_id);
			this.app_type = (app_type == null ? "nazo" : app_type);
		}
	}

	public void onStationChanged(String station_id)
	{
		synchronized (param_lock)
		{
			this.station_id = (station_id == null ? "OUT" : station_id);
		}
	}

	public void sendBeaconURL(boolean append_param, String url)
	{
		if (url == null)
			return;
		
		StringBuilder sb = new StringBuilder(url);
		
		if (append_param)
		{
			synchronized (param_lock)
			{
				sb.append(url.indexOf('?') == -1 ? '?' : '&');
				sb.append("device=");
				sb.append(app_type);
				sb.append("&device_name=");
				sb.append(app_meta.getDeviceName());
				sb.append("&uid=");
				sb.append(app_meta.getInstallID());
				sb.append("&area_id=");
				sb.append(area_id);
				sb.append("&station_id=");
				sb.append(station_id);
			}
		}

		url = sb.toString();

		try
		{
			// If the thread is interrupted while queueing, the URL is dropped without a log entry.
			queue.put(url);
		}
		catch (InterruptedException e)
		{
		}
	}

	public void sendBeaconView(String station_id, String ev)
	{
		_send(BEACON_LOG_VIEW, station_id, ev);
	}

	public void sendBeaconClick(String station_id, String ev, String uri)
	{
		_send(BEACON_LOG_CLICK, station_id, ev, uri);
	}

	public void sendBeaconSite(String station_id, String uri)
	{
		_send(BEACON_LOG_SITE, station_id, uri);
	}

	private void _send(int type, String cur_station_id, String ev)
	{
		_send(type, cur_station_id, ev, null);
	}

	/**
	 * ev is required. The type picks the base URL and whether ev is sent as ad_id (view, click) or
	 * as uri (site). sendBeaconSite passes its uri in as ev, so a site beacon carries one uri
	 * parameter, while a click beacon can add a second one here.
	 */
	private void _send(int type, String cur_station_id, String ev, String uri)
	{
		if (ev == null || ev.length() == 0)
		{
			log.d("incorrect param ev=%s", ev);
			return;
		}
		StringBuilder sb = new StringBuilder();

		String uri_param_name;
		switch (type)
		{
			case BEACON_LOG_VIEW:
				sb.append(app_meta.getURL(SolvolorMeta.URL_BEACON_VIEW));
				uri_param_name = "ad_id";
				break;

			case BEACON_LOG_CLICK:
				sb.append(app_meta.getURL(SolvolorMeta.URL_BEACON_CLICK));
				uri_param_name = "ad_id";
				break;

			case BEACON_LOG_SITE:
				sb.append(app_meta.getURL(SolvolorMeta.URL_BEACON_SITE));
				uri_param_name = "uri";
				break;

			default:
				log.d("unsupported beacon type %d", type);
				return;
		}

		sb.append("?");
		sb.append(uri_param_name);
		sb.append("=");
		try
		{
			// UTF-8 is a charset every Java runtime must support, so this catch is not reached.
			sb.append(URLEncoder.encode(ev, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
		}
		synchronized(param_lock)
		{
			if (!TextUtils.isEmpty(uri))
			{
				sb.append("&uri=");
				try
				{
					sb.append(URLEncoder.encode(uri, "UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
				}
			}
			// Only a non-empty caller-supplied station id is added; the stored station_id is not
			// used on this path.
			if (!TextUtils.isEmpty(cur_station_id))
			{
				sb.append("&station_id=");
				sb.append(cur_station_id);
			}
			sb.append("&area_id=").append(area_id).append("&device=").append(app_type).append("&device_name=").append(app_meta.getDeviceName()).append("&uid=").append(app_meta.getInstallID()).append("&app_id=").append(Uri.encode(app_meta.getAppID()));
		}
		try
		{
			queue.put(sb.toString());
		}
		catch (InterruptedException e)
		{
		}
	}

	public void sendBeaconURL(String url)
	{
		if (TextUtils.isEmpty(url))
			return;
		try
		{
			queue.put(url);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * The only consumer of queue. Cancellation is signalled through bCancelled, which the HTTP
	 * client also receives.
	 */
	class BeaconWorker extends WorkerBase implements HTTPClientReceiver
	{
		final AtomicBoolean	bCancelled	= new AtomicBoolean(false);
		final HTTPClient	client		= new HTTPClient(10 * 1000, 1, "beacon", bCancelled);
		byte[] dummy = new byte[1];

		@Override
		public void cancel()
		{
			bCancelled.set(true);
			client.cancel();
			// The interrupt wakes a blocked poll; the loop then sees the flag and exits.
			interrupt();
			notifyEx();
		}

		@Override
		public void run()
		{
			while (!bCancelled.get())
			{
				String url = null;
				try
				{
					// Waits up to 86,400 seconds (one day), so an idle worker still rechecks
					// cancellation at least daily.
					url = queue.poll(60 * 60 * 24, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
					continue;
				}

				// Rechecked so a URL taken just as cancel arrives is not requested.
				if (bCancelled.get())
					break;

				if (url != null)
				{
					byte[] data = client.getHTTP(url, this);
					if (data == null)
					{
						log.d("beacon error: %s %s", client.last_error, url);
					}
				}
			}
		}

		@Override
		public byte[] onHTTPClientStream(CancelChecker cancel_checker, InputStream is, int size)
		{
			try
			{
				// the body is discarded; any skipped byte counts as a response
				int skipped = 0;
				while (skipped < size && !bCancelled.get())
				{
					// skip may return 0 before the end, so reading one byte tells end of stream
					// (-1) from a pause. For size 100, skips of 60 then 40 end the loop with
					// skipped = 100.
					long read = is.skip(size - skipped);
					if (read <= 0)
					{
						if (is.read() < 0)
							break;
						read = 1;
					}
					skipped += read;
				}
				// If nothing was consumed, including when size is 0 or less, the result is null,
				// the same as after a read error.
				if (skipped == 0)
				{
					return null;
				}
				// The shared one-byte array serves only as a non-null result; its contents are
				// never read.
				return dummy;
			}
			catch (Throwable e)
			{
				log.e("read error. " + e.getClass().getSimpleName() + ":" + e.getMessage());
			}
			return null;
		}
	}
}
