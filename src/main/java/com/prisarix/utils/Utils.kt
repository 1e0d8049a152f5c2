/*
 * Helpers that act through a Context: opening a URL with an ACTION_VIEW intent, copying text to
 * the clipboard with a toast, and checking a task gate. isTask reads settings from
 * MainActivity.appInfo and keeps counts in MainActivity.sp, so both must be set up before it is
 * called.
 */
package com.prisarix.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.prisarix.MainActivity

object Utils {

    /**
     * 打开网址
     *
     * @param url 网址
     */
    fun startWeb(context: Context, url: String) = context.run {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        startActivity(intent)
    }

    /**
     * 复制到剪切板
     *
     * @param content 内容
     * @param toast 设置一个提示语，默认值为内容已复制到剪切板
     */
    fun copyText(context: Context, content: String, toast: String = "内容已复制到剪切板") = context.run {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val data = ClipData.newPlainText("lable", content)
        clipboard.setPrimaryClip(data)
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * 判断任务状态
     *
     * @return 任务开关为关时返回 true；计数小于任务延次时计数加一并返回 true；否则看保存的任务标题是否与当前任务标题一致
     */
    fun isTask(): Boolean {
        // A missing value becomes "null", so the gate is skipped only when the value is exactly
        // "关".
        val taskSwitch = MainActivity.appInfo["任务开关"].toString()
        if (taskSwitch == "关") {
            return true
        }

        val task = MainActivity.appInfo["任务标题"].toString()
        val count = MainActivity.sp.getInt(task, 0)
        // The limit is parsed as a double and then truncated, so "3.0" and "3" both allow three
        // passes that raise the count to 3, and later calls fall through to the title check; a
        // non-numeric value throws NumberFormatException.
        if (MainActivity.appInfo["任务延次"].toString().toDouble().toInt() > count) {
            MainActivity.sp.edit().putInt(task, count + 1).apply()
            return true
        } else {
            val savedTitle = MainActivity.sp.getString("任务标题", "").toString()
            // An empty saved title never counts as a match.
            return savedTitle != "" && savedTitle == task
        }
    }

}
