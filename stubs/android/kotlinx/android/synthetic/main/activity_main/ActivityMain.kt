// Stand-in for the synthetic view accessors that the Gradle-only Kotlin Android Extensions plugin
// makes for activity_main: the two views MainActivity uses, found by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity

import androidx.viewpager.widget.ViewPager

import com.example.administrator.qpxsjypt.R
import com.google.android.material.tabs.TabLayout

val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)

val Activity.tablayout: TabLayout get() = findViewById(R.id.tablayout)
