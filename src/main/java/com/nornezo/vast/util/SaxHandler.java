/*
 * Builds a VASTModel from a SAX parse of a VAST document by reacting to start and end tags.
 * startDocument creates the model, an empty ad list and a stack of ads. Start tags create the
 * object for the element, such as an ad, creative, media file, tracking map or AdExtension.
 * Character data collects in a shared buffer that every start tag clears, and end tags copy that
 * text into whichever object is current. Ads go on the stack when opened and into the model's list
 * when closed, so nested elements reach their ad with peek. getVASTModel returns the model after
 * parsing.
 */
package com.nornezo.vast.util;

import android.util.Log;

import com.nornezo.vast.model.AdExtension;
import com.nornezo.vast.model.AdModel;
import com.nornezo.vast.model.CreativeModel;
import com.nornezo.vast.model.MediaFileModel;
import com.nornezo.vast.model.VASTModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

	private final static String TAG = "SaxHandler";
	
	/**
	 * A MediaFile whose lowercased type attribute is not in this list produces no MediaFileModel,
	 * and the MediaFile end tag then skips it.
	 */
	private final static List<String> MEDIA_TYPE = Arrays.asList("application/octet-stream", "video/mp4","image/png", "image/jpeg", "image/jpg", "image/gif" );
	
	private VASTModel vastModel = null;
	/**
	 * Each Ad is pushed on its start tag and popped into vastModel.adList on its end tag, so every
	 * tag inside an Ad assumes a non-empty stack.
	 */
	private Stack<AdModel> adModels;
	private CreativeModel creativeModel = null;
	private MediaFileModel mediaFileModel = null;
	/**
	 * Holds the text read since the most recently opened element, because startElement clears it
	 * each time.
	 */
	private StringBuilder content = new StringBuilder();
	
	private AdExtension adOtherInfo;

	private Map<String, List<String>> trackingEvents = null;
	private String eventName;
	private Map<String, List<String>> videoClicks = null;
	/**
	 * Set on the BackupAdList start tag and cleared on its end tag, so only Ads that open inside
	 * that element are flagged as backups.
	 */
	private boolean isBackup;

	public VASTModel getVASTModel() {
		return vastModel;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The parser may split one text node across several calls, so each call appends rather
		// than replaces.
		content.append(new String(ch, start, length));
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(TAG, "end document");
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		// The model, ad list and stack are created fresh on each startDocument, so a handler
		// reused for a second parse starts empty.
		vastModel = new VASTModel();
		vastModel.adList = new ArrayList<AdModel>();
		adModels = new Stack<AdModel>();
		super.startDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (qName.equalsIgnoreCase("VAST")) {
			vastModel.calculateDuration();
			vastModel.checkAdextensiondata();
		} else if (qName.equalsIgnoreCase("Ad")) {
			Log.d(TAG, "endElement end: ");
			vastModel.adList.add(adModels.pop());
		} else if (qName.equalsIgnoreCase("Impression")) {
			// Only the impression URL is trimmed; the other values are stored with their
			// surrounding whitespace.
			adModels.peek().impressions.add(content.toString().trim());
		} else if (qName.equalsIgnoreCase("AdSystem")) {
			adModels.peek().adSystem = content.toString();
		} else if (qName.equalsIgnoreCase("AdTitle")) {
			adModels.peek().adTitle = content.toString();
			Log.d(TAG, "adModels.peek().adTitle: "+adModels.peek().adTitle);
		} else if (qName.equalsIgnoreCase("Creative")) {
			// This needs an earlier Creatives start tag to have created the list, and a Creative
			// start tag to have set creativeModel.
			adModels.peek().creatives.add(creativeModel);
		} else if (qName.equalsIgnoreCase("Duration")) {
			// The stored value is in milliseconds: "00:00:15.5" gives 15500.
			creativeModel.duration = TimeUtil.HHMMSSToSeconds(content
					.toString());
		} else if (qName.equalsIgnoreCase("TrackingEvents")) {
			creativeModel.trackingEvents = this.trackingEvents;
		} else if (qName.equalsIgnoreCase("Tracking")) {
			// Each URL is filed under the event attribute from the Tracking start tag, and
			// repeated events add to the same list.
			if (!trackingEvents.containsKey(eventName)) {
				trackingEvents.put(eventName, new ArrayList<String>());
			}
			Log.d(TAG, "Tracking eventName: "+eventName);
			Log.d(TAG, "Tracking url: "+content);
			trackingEvents.get(eventName).add(content.toString());
		} else if (qName.equalsIgnoreCase("VideoClicks")) {
			creativeModel.videoClicks = this.videoClicks;
		} else if (qName.equalsIgnoreCase("ClickThrough")
				|| qName.equalsIgnoreCase("ClickTracking")) {
			// The key is the element name exactly as written in the document, such as
			// "ClickThrough", which startElement stored in eventName.
			if (!this.videoClicks.containsKey(eventName)) {
				this.videoClicks.put(eventName, new ArrayList<String>());
			}
			this.videoClicks.get(eventName).add(content.toString());
		} else if (qName.equalsIgnoreCase("MediaFile")) {
			// This is null when the type was not listed, and then the URL is read but not stored.
			if (mediaFileModel != null) {
				mediaFileModel.uri = content.toString();
				creativeModel.mediaFiles.add(mediaFileModel);
			}
			Log.d(TAG, content.toString());
		} else if(qName.equalsIgnoreCase("AdOtherInfo")){
			// The AdExtension filled by the tags between the AdOtherInfo start and end tags is
			// attached to the current ad.
			adModels.peek().adotherInfo = adOtherInfo;
		}else if(qName.equalsIgnoreCase("Slider")){
			if("true".equalsIgnoreCase(content.toString())){
				vastModel.Slider = true;
			}else if("TRUE".equalsIgnoreCase(content.toString())){
				vastModel.Slider = true;
			}
			Log.d(TAG, "vastModel.Slider: "+vastModel.Slider);
		}else if(qName.equalsIgnoreCase("Countdown")){
			if("true".equalsIgnoreCase(content.toString())){
				adOtherInfo.showTime = true;
			}
		}else if(qName.equalsIgnoreCase("StartDate")){
			adOtherInfo.startDate = content.toString();
			Log.d(TAG, "adOtherInfo.startDate: "+adOtherInfo.startDate);
		}else if(qName.equalsIgnoreCase("EndDate")){
			adOtherInfo.endDate = content.toString();
			Log.d(TAG, "adOtherInfo.endDate: "+adOtherInfo.endDate);
		}else if(qName.equalsIgnoreCase("FrequencyPeriod")){
			try{
				adOtherInfo.frequentDay = Integer.parseInt(content.toString());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}else if(qName.equalsIgnoreCase("CurrentDate")){
			adOtherInfo.currentDay = content.toString();
		}else if(qName.equalsIgnoreCase("BackupAdList")){
			isBackup = false;
		}else if(qName.equalsIgnoreCase("AdClickType")){
			try{
				adOtherInfo.adClickType = Integer.parseInt(content.toString());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}else if(qName.equalsIgnoreCase("SupportClick")){
			if("true".equalsIgnoreCase(content.toString())){
				adOtherInfo.setSupportClick(true);
			}
		}else if(qName.equalsIgnoreCase("ClickModal")){
			adOtherInfo.setClickModal(content.toString());
		}else if(qName.equalsIgnoreCase("LayoutCode")){
			adOtherInfo.setLayoutCode(content.toString());
		}else if(qName.equalsIgnoreCase("Linkurl")){
			adOtherInfo.setLinkurl(content.toString());
		}else if(qName.equalsIgnoreCase("Catid")){
			adOtherInfo.setCatid(content.toString());
		}else if(qName.equalsIgnoreCase("Assetid")){
			adOtherInfo.setAssetid(content.toString());
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase("Ad")) {
			Log.d(TAG, "startElement start: ");
			AdModel adModel = new AdModel();
			adModel.id = attributes.getValue("id");
			// The backup flag is copied once, at the moment the ad is created.
			adModel.isBackup = this.isBackup;
			adModels.push(adModel);

		} else if (qName.equalsIgnoreCase("Inline")) {
			adModels.peek().type = "Inline";
		} else if (qName.equalsIgnoreCase("Creatives")) {
			adModels.peek().creatives = new ArrayList<CreativeModel>();
		} else if (qName.equalsIgnoreCase("Creative")) {
			creativeModel = new CreativeModel();
			// Only a Creative with a sequence attribute sets this value, and it is stored on the
			// ad, so the last such creative decides it.
			if (attributes.getValue("sequence") != null)
				adModels.peek().sequence = Integer.parseInt(attributes
						.getValue("sequence"));
		} else if (qName.equalsIgnoreCase("Linear")) {
			creativeModel.type = "Linear";
		} else if (qName.equalsIgnoreCase("TrackingEvents")) {
			trackingEvents = new HashMap<String, List<String>>();
		} else if (qName.equalsIgnoreCase("Tracking")) {
			// The event name stays in this field until the matching end tag uses it as the map
			// key.
			eventName = attributes.getValue("event");
		} else if (qName.equalsIgnoreCase("VideoClicks")) {
			videoClicks = new HashMap<String, List<String>>();
		} else if (qName.equalsIgnoreCase("ClickThrough")
				|| qName.equalsIgnoreCase("ClickTracking")) {
			eventName = qName;
		} else if (qName.equalsIgnoreCase("MediaFiles")) {
			creativeModel.mediaFiles = new ArrayList<MediaFileModel>();
		} else if (qName.equalsIgnoreCase("MediaFile")) {
			// This is reset first so that a rejected MediaFile does not reuse the previous file's
			// model.
			mediaFileModel = null;

			// The type, width and height attributes must all be present, and width and height must
			// parse as integers, or this handler throws.
			String mediaType = attributes.getValue("type").toLowerCase();
			if (MEDIA_TYPE.contains(mediaType)) {
				mediaFileModel = new MediaFileModel();
				mediaFileModel.type = mediaType;
				mediaFileModel.width = Integer.parseInt(attributes
						.getValue("width"));
				mediaFileModel.height = Integer.parseInt(attributes
						.getValue("height"));
			}

		} else if (qName.equalsIgnoreCase("AdOtherInfo")) {
			Log.d(TAG, content.toString());
			adOtherInfo = null;
			// A new AdExtension is made for each AdOtherInfo, so later Countdown, StartDate or
			// other tags write to it and not to an earlier ad's object.
			adOtherInfo = new AdExtension();
		}else if(qName.equalsIgnoreCase("BackupAdList")){
			isBackup = true;
		}

		// Clearing happens after the element's own handling, so the end tag sees only text read
		// since this element opened.
		content.delete(0, content.length());
		super.startElement(uri, localName, qName, attributes);
	}

}
