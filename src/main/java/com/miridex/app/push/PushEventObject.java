package com.miridex.app.push;

import com.miridex.app.bean.PushObject;

public class PushEventObject {

	public PushObject object;
	public PushEventObject(PushObject o){
		object = o;
	}
}
