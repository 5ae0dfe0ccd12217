package com.alnonia.videotracker.core;

import com.alnonia.videotracker.entity.VideoInfo;

/**
 * An ad shown with a content play. It counts as bounced until it is reported finished.
 */
public class AdvStatusInfo
{
	public String advPlayID = null;
	public Boolean isFinished = false;
	public VideoInfo videoInfo = null;
}
