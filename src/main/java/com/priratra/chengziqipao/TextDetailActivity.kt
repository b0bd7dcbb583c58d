/*
 * Shows a titled text page. The title comes from the intent: three fixed titles map to bundled
 * asset text files, and any other title shows the intent's content extra instead.
 */
package com.priratra.chengziqipao

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedReader
import java.io.InputStreamReader

class TextDetailActivity : AppCompatActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var btnBack: ImageView

    /**
     * Reads the whole asset as text with the default charset; any failure, such as a missing file,
     * returns the fallback message instead of throwing.
     */
    private fun loadFromAssets(filename: String): String {
        return try {
            assets.open(filename).use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.readText()
                }
            }
        } catch (e: Exception) {
            "内容加载失败"
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_detail)

        // 初始化控件
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        btnBack = findViewById(R.id.btn_back)

        val title = intent.getStringExtra("title") ?: "详情"
        tvTitle.text = title

        // Matching is on the exact title string, so a title worded any other way falls through to
        // the intent content, and a missing content extra leaves the page empty.
        val assetsFile = when (title) {
            "隐私政策" -> "privacy_policy.txt"
            "用户协议" -> "user_agreement.txt"
            "关于我们" -> "us.txt"
            else -> null
        }
        val content = if (assetsFile != null) {
            // 非动态内容，从assets读取
            loadFromAssets(assetsFile)
        } else {
            // 动态内容，从intent读取
            intent.getStringExtra("content") ?: ""
        }

        tvContent.text = content

        // 返回按钮点击
        btnBack.setOnClickListener {
            finish()
        }
    }
}
