/*
 * Gives each activity typed access to the views of its layout. inflate reads the layout with no
 * parent and casts its root to LinearLayout, and the constructor then looks each child view up by
 * id once, so later reads of the fields are plain property gets.
 */
package com.prisarix.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.prisarix.R
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

// Written by hand in place of the view-binding classes that the Android build makes from the layouts.

class ActivityMainBinding(val root: LinearLayout) {
	val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
	val banner: Banner<HashMap<String, Any>, BannerAdapter<HashMap<String, Any>, *>> = root.findViewById(R.id.banner)
	val linear: LinearLayout = root.findViewById(R.id.linear)

	companion object {
		// With a null parent the root's own layout_ attributes are not applied here, and a root
		// that is not a LinearLayout fails the cast with ClassCastException.
		fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null) as LinearLayout)
	}
}

class ActivityBrowserBinding(val root: LinearLayout) {
	/**
	 * The root itself is the container, so no lookup by id is needed.
	 */
	val linear: LinearLayout = root

	companion object {
		fun inflate(inflater: LayoutInflater) = ActivityBrowserBinding(inflater.inflate(R.layout.activity_browser, null) as LinearLayout)
	}
}

class ActivityTaskBinding(val root: LinearLayout) {
	val linear: LinearLayout = root.findViewById(R.id.linear)
	val constraint: LinearLayout = root.findViewById(R.id.constraint)
	val edit: EditText = root.findViewById(R.id.edit)
	val button1: Button = root.findViewById(R.id.button1)
	val button2: Button = root.findViewById(R.id.button2)

	companion object {
		fun inflate(inflater: LayoutInflater) = ActivityTaskBinding(inflater.inflate(R.layout.activity_task, null) as LinearLayout)
	}
}
