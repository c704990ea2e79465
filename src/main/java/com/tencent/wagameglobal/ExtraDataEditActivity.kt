/*
 * Lets the user edit a list of key/value parameters in a RecyclerView and writes them back through
 * SpUtil. The list starts from the saved extraData, or from DEFAULT_EXTRA_DATA when nothing is
 * saved. Values take three forms: stored strings, where text carries an "s:" prefix; display
 * strings, where text is wrapped in double quotes; and parsed values from displayStringToAny. The
 * adapter owns the mutable item list, and edits reach it only when a field loses focus or when
 * getItems copies the text of every attached row. Save therefore reads through getItems, and it
 * rejects blank or repeated keys before writing and closing the screen.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.shared.R
import org.json.JSONException

/**
 * ExtraDataEditActivity 初始化 extraData 参数设置界面
 */
class ExtraDataEditActivity : Activity() {

    /**
     * Lazy so the lookup runs after setContentView, since initView is the first place that touches
     * it.
     */
    private val rvParams by lazy { findViewById<RecyclerView>(R.id.rvExtraParams) }
    /**
     * Assigned in initView; the click handlers rely on onCreate having run, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ExtraParamAdapter

    /**
     * DEFAULT_EXTRA_DATA seeds both a first run and a reset, and the two converters below turn
     * display text into parsed values and back.
     */
    companion object {
        // 默认的 extraData 配置
        val DEFAULT_EXTRA_DATA: Map<String, Any> = mapOf(
            "host_scene" to 6666666,
            "test" to "{json: 1}",
            "test2" to "taylorTest",
            "test3" to 1.0312812
        )
        private const val TAG = "wxMiniGame.ExtraDataEditActivity"
        
        /**
         * 将 Any 类型的值转换为用于显示的 String
         * 字符串类型会被转换为带引号的格式
         */
        fun anyToDisplayString(value: Any): String {
            // For example, "taylorTest" shows as "\"taylorTest\"", 6666666 as "6666666" and
            // 1.0312812 as "1.0312812". Quoting "{json: 1}" keeps it a String when it is parsed
            // back.
            return when (value) {
                is String -> "\"${value}\""
                else -> value.toString()
            }
        }
        
        /**
         * 将显示用的 String 转换为 Any 类型
         * 带引号的字符串会被转换为实际的 String
         * 其他值依次尝试转换为 Long、Double
         */
        fun displayStringToAny(input: String): Any {
            // 如果是带引号的字符串，去掉引号作為字符串处理
            if (input.length >= 2 && 
                input.startsWith("\"") && 
                input.endsWith("\"")) {
                // Strips exactly one quote from each end, so "\"a\"b\"" gives a"b and "\"\"" gives
                // an empty string. The length check keeps a lone quote character out of this
                // branch.
                return input.substring(1, input.length - 1)
            }

            // 尝试转换为 Long 类型
            val longValue = input.toLongOrNull()
            // Long is tried before Double, so "42" stays the integer 42 rather than 42.0. A value
            // past the Long range, such as "9999999999999999999", falls through and becomes
            // 1.0E19.
            if (longValue != null) {
                return longValue
            }

            // 尝试转换为 Double 类型
            val doubleValue = input.toDoubleOrNull()
            // Text such as "1e3" parses here as 1000.0. Anything non-numeric, like taylorTest, is
            // returned as the String itself, so quotes are only needed to keep numeric-looking
            // text a String.
            if (doubleValue != null) {
                return doubleValue
            }
            
            // 默认作为字符串处理
            return input
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests dark status-bar icons. Assigning the field replaces any other visibility flags
        // already set.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_extra_data_edit)
        initView()
    }

    private fun initView() {
        // 获取当前配置
        val extraData = SpUtil.getExtraData(this)
        val initList: MutableList<ExtraParamItem> = mutableListOf()

        // 若 extraData 为空则进行默认的初始化
        if (extraData.isEmpty()) {
            // extraData 为空，使用默认配置
            DEFAULT_EXTRA_DATA.forEach { (key, value) ->
                initList.add(ExtraParamItem(key, anyToDisplayString(value)))
            }
        } else {
            // 使用已保存的 extraData
            extraData.forEach { (key, value) ->
                // 将存储的 value 转换为显示用的格式
                val displayValue = if (value.startsWith("s:")) {
                    // 字符串类型，去掉 "s:" 前缀并加上引号
                    "\"${value.removePrefix("s:")}\""
                } else {
                    // 其他类型，直接显示
                    value
                }
                // A stored "s:hello" is shown as "\"hello\"" and a stored "5" or "1.5" is shown
                // unchanged, which mirrors the encoding in onClickSave. An unquoted word the user
                // typed is therefore shown with quotes after one save-and-reload.
                initList.add(ExtraParamItem(key, displayValue))
            }
        }

        // From here the adapter owns this list and mutates it in place.
        adapter = ExtraParamAdapter(initList)
        rvParams.layoutManager = LinearLayoutManager(this)
        rvParams.adapter = adapter
    }

    /**
     * 返回操作
     */
    fun onClickBack(v: View) {
        finish()
    }

    /**
     * 添加新的空参数项
     */
    fun onClickAddParam(v: View) {
        // The new row has a blank key, which blocks saving until it is filled in or deleted. The
        // index itemCount - 1 is the row just appended.
        adapter.addItem(ExtraParamItem("", ""))
        // 滚动到最后
        rvParams.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * 将 extraData 设置为默认配置
     */
    fun onClickResetDefault(v: View) {
        val newList: MutableList<ExtraParamItem> = mutableListOf()
        DEFAULT_EXTRA_DATA.forEach { (key, value) ->
            newList.add(ExtraParamItem(key, anyToDisplayString(value)))
        }

        // Only the adapter's rows change here; nothing is stored until onClickSave.
        adapter.resetItems(newList)
    }

    /**
     * 保存当前 extraData 设置
     */
    @Throws(JSONException::class)
    fun onClickSave(v: View) {
        // getItems first copies the text of the attached rows, so an edit in a field that still
        // has focus is included.
        val currentItems = adapter.getItems()

        for (item in currentItems) {
            // Any empty or whitespace-only key aborts with a toast before anything is written.
            if (item.key.isBlank()) {
                Toast.makeText(this, "参数名不能为空", Toast.LENGTH_SHORT).show()
                return
            }
        }

        val keys = currentItems.map { it.key }
        // Keys a, b, a give a list of 3 and a set of 2, so the save aborts. Keys are compared
        // exactly, so "a" and "a " count as different.
        if (keys.size != keys.toSet().size) {
            Toast.makeText(this, "参数名不能重复", Toast.LENGTH_SHORT).show()
            return
        }

        val newData = mutableMapOf<String, String>()
        currentItems.forEach {
            // For example, "\"7\"" parses to the String 7 and is stored as "s:7"; "7" parses to a
            // Long and is stored as "7"; "1.50" parses to a Double and is stored as "1.5".
            val parsedValue = displayStringToAny(it.value)
            // 将字符串类型转换为存储格式
            val storageValue = if (parsedValue is String) {
                "s:$parsedValue"
            } else {
                parsedValue.toString()
            }
            newData[it.key] = storageValue
        }

        // The whole map replaces the stored extraData, and the screen closes only after a
        // successful write call.
        SpUtil.setExtraData(this, newData)
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    // Adapter
    inner class ExtraParamAdapter(private val items: MutableList<ExtraParamItem>) :
        RecyclerView.Adapter<ExtraParamAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val etKey: EditText = view.findViewById(R.id.etParamKey)
            val etValue: EditText = view.findViewById(R.id.etParamValue)
            val btnDelete: ImageButton = view.findViewById(R.id.btnDeleteParam)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_extra_param, parent, false)
            return ViewHolder(view)
        }

        /**
         * Listeners are set again on every bind and read holder.adapterPosition when they fire,
         * not the bound position, because deletions shift the rows.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            // 设置现有值
            holder.etKey.setText(item.key)
            holder.etValue.setText(item.value)

            // 为 EditText 添加焦点监听器来更新数据
            holder.etKey.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // 失去焦点时更新数据
                    val currentPosition = holder.adapterPosition
                    // The position is NO_POSITION while the holder is detached or its position is
                    // pending; in that case the edit is not written back.
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        items[currentPosition].key = holder.etKey.text.toString()
                    }
                }
            }
            
            holder.etValue.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // 失去焦点时更新数据
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        items[currentPosition].value = holder.etValue.text.toString()
                    }
                }
            }

            // 删除当前项并刷新后续位置
            holder.btnDelete.setOnClickListener {
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    // Syncs every attached row into items before the removal, so unfocused edits
                    // in other rows survive the rebinding that follows.
                    getItems()
                    items.removeAt(currentPosition)
                    notifyItemRemoved(currentPosition)
                    // Rebinds the rows from the removed index onward, so each shifted row shows
                    // its new item.
                    notifyItemRangeChanged(currentPosition, items.size)
                }
            }
        }

        override fun getItemCount(): Int = items.size

        fun addItem(item: ExtraParamItem) {
            items.add(item)
            // The inserted index is the last position, because the item was appended.
            notifyItemInserted(items.size - 1)
        }

        fun resetItems(newItems: List<ExtraParamItem>) {
            items.clear()
            items.addAll(newItems)
            // Full redraw, because every row may have changed.
            notifyDataSetChanged()
        }

        fun getItems(): List<ExtraParamItem> {
            // 在返回数据之前，确保所有视图中的最新数据都已同步
            for (i in 0 until rvParams.childCount) {
                // Only attached child views are visited. Rows that are not attached keep whatever
                // the focus listeners last wrote.
                val child = rvParams.getChildAt(i)
                // The safe cast skips any child whose holder is not this adapter's ViewHolder.
                val holder = rvParams.getChildViewHolder(child) as? ViewHolder
                holder?.let { vh ->
                    val position = vh.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        items[position].key = vh.etKey.text.toString()
                        items[position].value = vh.etValue.text.toString()
                    }
                }
            }
            // Returns a new list, but it holds the same ExtraParamItem objects, so changing them
            // changes the adapter's data.
            return items.toList()
        }
    }

    /**
     * 对应 Key-value 对的数据类
     */
    data class ExtraParamItem(var key: String, var value: String)

}
