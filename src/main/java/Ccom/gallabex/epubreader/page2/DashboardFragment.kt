/*
 * Lets the user pick an EPUB file through the system document picker and then opens the reader. A
 * button starts the picker. The result comes back in onActivityResult, which passes the chosen Uri
 * as a string under "epub_uri" when navigating to epubReaderFragment.
 */
package Ccom.gallabex.epubreader.page2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.gallabex.epubreader.R

class DashboardFragment : Fragment() {

    /**
     * This code is only used to match this picker's own result in onActivityResult.
     */
    private val requestCode = 101 // 用于文件选择的请求码

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载 Fragment 布局
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
        // 找到按钮并设置点击事件
        val button = view.findViewById<Button>(R.id.button_open_epub)
        button.setOnClickListener {
            // 打开文件管理器
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/epub+zip" // 只选择 EPUB 文件
            startActivityForResult(intent, requestCode)
        }
        return view
    }

    // 处理文件选择结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 检查是否是我们期望的请求码
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // 尝试获取 Uri
            val fileUri = data?.data
            // A cancelled pick fails the result check above, and a result without data stops here,
            // so neither case navigates.
            if (fileUri != null) {
                // 创建一个 Bundle 来传递 Uri
                val args = Bundle().apply {
                    // The Uri is sent as a string, so the receiving fragment has to parse it back
                    // into a Uri.
                    putString("epub_uri", fileUri.toString())
                }

                // 使用 Navigation 组件导航到 EpubReaderFragment，并传递参数
                NavHostFragment.findNavController(this)
                    .navigate(R.id.epubReaderFragment, args, null)
            }
        }
    }
}
