package com.prisario.music.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetEqualizerService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Hands app-widget collection requests a fresh EqualizerWidgetFactory built from this
		// service and byte 0.
		return new EqualizerWidgetFactory(this, (byte) 0);
	}
}
