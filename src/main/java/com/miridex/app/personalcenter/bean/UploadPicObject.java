package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.io.Serializable;

public class UploadPicObject extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "data")
	public UploadPicData data;
	
	public static class UploadPicData implements Serializable{
		private static final long serialVersionUID = 1L;

		@JSONField(name = "img")
		public ImgData img;
	}
	
	public static class ImgData implements Serializable{
		private static final long serialVersionUID = 1L;

		@JSONField(name = "n")
		public ImgDetail n;
		@JSONField(name = "s")
		public ImgDetail s;
	}
	public static class ImgDetail implements Serializable{
		private static final long serialVersionUID = 1L;
		@JSONField(name = "url")
		public String url;
		@JSONField(name = "w")
		public int w; 
		@JSONField(name = "h")
		public int h;
	}
}
