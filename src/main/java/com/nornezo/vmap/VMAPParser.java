/*
 * Turns a VMAP document into a VMAPModel. read walks the document once with SAX: it strips
 * namespace prefixes, opens an AdBreak at its start tag, gives it an AdSource and then the
 * AdTagURI text, and on the end tag adds the break to the model only if it has a time offset that
 * isn't a "#" position. The fetch runs on a new thread and the outcome is posted back through the
 * main-looper handler.
 */
package com.nornezo.vmap;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nornezo.vast.util.HttpUtil;
import com.nornezo.vmap.model.AdBreak;
import com.nornezo.vmap.model.AdSource;
import com.nornezo.vmap.model.AdTagURI;
import com.nornezo.vmap.model.VMAPModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches a VMAP 1.0 document on a background thread and answers the listener on the main
 * thread. Each parse call starts its own fetch, so it may be called again from any thread.
 */
public class VMAPParser {
	private static final String TAG = "VMAPParser";
	private final VMAPParserListener listener;
	/**
	 * Bound to the main looper, so listener calls run on the UI thread whichever thread parse was
	 * called from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public VMAPParser(VMAPParserListener listener) {
		this.listener = listener;
	}

	public void parse(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VMAPModel model = null;
				try {
					// Network and parsing both run on this worker thread; any exception leaves
					// model null, which leads to onError.
					model = read(new ByteArrayInputStream(HttpUtil.get(url)));
				} catch (Exception e) {
					Log.e(TAG, "parse " + url, e);
				}
				final VMAPModel result = model;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A non-VMAP document and a failed fetch both arrive here as null, and the
						// listener can't tell them apart.
						if (result != null) {
							listener.onComplete(result);
						} else {
							listener.onError();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Null when the document is not VMAP.
	 */
	private static VMAPModel read(InputStream in) throws Exception {
		final VMAPModel model = new VMAPModel();
		// An array so the anonymous handler can set it; a VMAP element at any depth sets it.
		final boolean[] isVmap = {false};
		SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
			private final StringBuilder text = new StringBuilder();
			private AdBreak adBreak;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				// Drops a namespace prefix, so "vmap:AdBreak" becomes "AdBreak"; without a colon
				// indexOf gives -1 and the whole name is kept.
				String name = qName.substring(qName.indexOf(':') + 1);
				// Reset at every start tag, so the text used at an end tag is what followed the
				// last opening tag.
				text.setLength(0);
				if (name.equals("VMAP")) {
					isVmap[0] = true;
					model.setVersion(attrs.getValue("version"));
				} else if (name.equals("AdBreak")) {
					adBreak = new AdBreak();
					adBreak.setTimeOffset(attrs.getValue("timeOffset"));
					adBreak.setBreakType(attrs.getValue("breakType"));
					adBreak.setBreakId(attrs.getValue("breakId"));
				} else if (name.equals("AdSource") && adBreak != null) {
					// An AdSource outside any AdBreak is ignored, and so are AdTagURIs with no
					// AdSource.
					adBreak.setAdSource(new AdSource());
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// SAX may split one text node across several calls, so the pieces are appended.
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				String name = qName.substring(qName.indexOf(':') + 1);
				if (name.equals("AdTagURI") && adBreak != null && adBreak.getAdSource() != null) {
					AdTagURI tag = new AdTagURI();
					tag.setContent(text.toString().trim());
					adBreak.getAdSource().setAdTagURIs(tag);
				} else if (name.equals("AdBreak") && adBreak != null) {
					String offset = adBreak.getTimeOffset();
					// VMAPModel.hasEnd compares "HH:MM:SS.mmm" exactly; position ("#n") offsets are
					// not supported.
					if (offset != null && offset.matches("\\d{1,2}:\\d{2}:\\d{2}")) {
						// Example: "00:00:15" becomes "00:00:15.000", while "00:00:15.500" and
						// "start" stay as they are.
						adBreak.setTimeOffset(offset + ".000");
					}
					// A break with no timeOffset is dropped as well.
					if (offset != null && !offset.startsWith("#")) {
						model.getAdBreaks().add(adBreak);
					}
					// Cleared so that later tags can't attach to a finished break.
					adBreak = null;
				}
			}
		});
		// The model is filled for any document, but only returned if a VMAP element was seen.
		return isVmap[0] ? model : null;
	}
}
