package com.nornezo.vast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nornezo.vast.model.VASTModel;
import com.nornezo.vast.util.HttpUtil;
import com.nornezo.vast.util.SaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches a VAST document on a background thread, parses it with SaxHandler and answers the
 * listener on the main thread: a model, or null when the fetch fails or the answer is not VAST.
 * After destroyParse the listener hears nothing more.
 */
public class VASTParser {
	private static final String TAG = "VASTParser";
	private final VASTParserListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean destroyed;

	public VASTParser(VASTParserListener listener) {
		this.listener = listener;
	}

	public void parse(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VASTModel model = null;
				final boolean[] isVast = {false};
				try {
					InputStream in = new ByteArrayInputStream(HttpUtil.get(url));
					SaxHandler saxHandler = new SaxHandler() {
						@Override
						public void startElement(String uri, String localName, String qName,
								Attributes attributes) throws SAXException {
							isVast[0] |= "VAST".equalsIgnoreCase(qName);
							super.startElement(uri, localName, qName, attributes);
						}
					};
					SAXParserFactory.newInstance().newSAXParser().parse(in, saxHandler);
					model = isVast[0] ? saxHandler.getVASTModel() : null;
				} catch (Exception e) {
					Log.e(TAG, "parse " + url, e);
				}
				final VASTModel result = model;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (destroyed) {
							return;
						}
						listener.onComplete(result);
					}
				});
			}
		}).start();
	}

	public void destroyParse() {
		destroyed = true;
	}
}
