/*
 * Shows the task page named in MainActivity.appInfo and unlocks the app when the user enters a
 * correct answer. button1 opens the task link outside the app, and button2 checks the typed text
 * against the answer list. On a match, the task title is written to MainActivity.sp and
 * MainActivity is restarted. BrowserActivity sends users here when Utils.isTask() returns false.
 */
package com.prisarix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.prisarix.MainActivity
import com.prisarix.databinding.ActivityTaskBinding
import com.prisarix.utils.Utils

class TaskActivity : AppCompatActivity() {

	private val binding by lazy { ActivityTaskBinding.inflate(layoutInflater) }

	private lateinit var agentWeb: AgentWeb

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		binding.button1.setOnClickListener {
			Utils.startWeb(this, MainActivity.appInfo["任务链接"].toString())
		}
		binding.button2.setOnClickListener {
			submitAnswer()
		}
		initWeb()
	}

	private fun initWeb() {
		agentWeb = AgentWeb.with(this)
			.setAgentWebParent(binding.linear, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
			.useDefaultIndicator(ContextCompat.getColor(this, com.prisarix.R.color.black))
			.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
			.createAgentWeb()
			.go(MainActivity.appInfo["任务网页"].toString())
		// The transition starts before the visibility change so that revealing binding.constraint
		// is animated.
		TransitionManager.beginDelayedTransition(binding.root, AutoTransition())
		binding.constraint.visibility = View.VISIBLE
	}

	private fun submitAnswer() {
		// The entry must hold a list of strings, and the typed text must equal one element
		// exactly, with case and spaces counted.
		val answers = MainActivity.appInfo["任务答案"] as List<String>
		val taskTitle = MainActivity.appInfo["任务标题"].toString()
		if (answers.contains(binding.edit.text.toString())) {
			MainActivity.sp.edit().putString("任务标题", taskTitle).apply()
			goMain()
		} else {
			Toast.makeText(this, "答案错误，请按照教程获取！", Toast.LENGTH_SHORT).show()
		}
	}

	private fun goMain() {
		startActivity(Intent(this, MainActivity::class.java))
		// finishAffinity closes this activity and the ones below it in the task, so Back does not
		// return to the task screen.
		finishAffinity()
	}

}
