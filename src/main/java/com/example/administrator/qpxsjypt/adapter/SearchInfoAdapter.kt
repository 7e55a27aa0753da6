package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.model.Search
import com.example.administrator.qpxsjypt.utils.ConfigParams

import d.u.s as Logs

import f.h.c.d_2 as RichText
import f.h.c.d_2.b as RichTextTask
import f.h.c.e_2 as RichTextConfig
import f.h.c.f_2 as RichTextCache
import f.h.c.m.f_2 as FallbackDownloader
import f.h.c.m.h_2 as DefaultImageGetter
import f.h.c.m.j_2 as ImageDownloader

import java.lang.ref.WeakReference

/**
 * getItem returns the position, not the Search.Data entry. Callers must index list themselves.
 */
class SearchInfoAdapter(val context: Context?, val list: List<Search.Data>) : BaseAdapter() {

    private val layoutInflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewNew: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            // Passing the parent with false applies its layout params but does not attach the row.
            // The ListView attaches it.
            viewNew = layoutInflater.inflate(R.layout.item_search_info, parent, false)
            viewHolder = ViewHolder()
            viewHolder.mTextView = viewNew.findViewById<View>(R.id.tv_info_title) as TextView
            viewHolder.infoContext = viewNew.findViewById<View>(R.id.tv_info_context) as TextView
            viewHolder.time = viewNew.findViewById<View>(R.id.tv_info_time) as TextView
            viewHolder.llMain = viewNew.findViewById<View>(R.id.ll_main) as LinearLayout
            viewNew.tag = viewHolder
        } else {
            viewNew = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        // The !! here depend on all four views being found at inflate time. A missing id already
        // fails at the casts above.
        viewHolder.time!!.text = list[position].add_time
        viewHolder.mTextView!!.text = list[position].title
        val desHtml = list[position].content
        val txtPic: TextView? = viewHolder.infoContext
        //显示图文混排  自定义的代码
        val config = RichText.b(desHtml)
        if (config.h == null) {
            config.h = DefaultImageGetter()
        }
        // Prefer the OkHttp downloader when it is on the classpath, otherwise fall back to the default one
        if (config.h is DefaultImageGetter && config.q == null) {
            // Class.forName throws when the OkHttp class is not on the classpath. That sends
            // control to the catch branch.
            try {
                val downloaderClass = Class.forName("com.zzhoujay.okhttpimagedownloader.OkHttpImageDownloader")
                // The instance is stored in RichText.m under its class name, so later rows reuse
                // it instead of creating another. Each read and write holds the map's lock.
                var downloader = synchronized(RichText.m) {
                    RichText.m["com.zzhoujay.okhttpimagedownloader.OkHttpImageDownloader"]
                } as ImageDownloader?
                if (downloader == null) {
                    downloader = downloaderClass.newInstance() as ImageDownloader
                    synchronized(RichText.m) {
                        RichText.m["com.zzhoujay.okhttpimagedownloader.OkHttpImageDownloader"] = downloader
                    }
                }
                config.q = downloader
            } catch (e: Exception) {
                // Same reuse pattern for the fallback, keyed by its own string.
                var fallback = synchronized(RichText.m) {
                    RichText.m["f.h.c.m.f"]
                } as FallbackDownloader?
                if (fallback == null) {
                    fallback = FallbackDownloader()
                    synchronized(RichText.m) {
                        RichText.m["f.h.c.m.f"] = fallback
                    }
                }
                config.q = fallback
            }
        }
        val richText = RichText(RichTextConfig(config, null), txtPic)
        // When a tag is set, the RichText is added to that tag's set as a WeakReference. The cache
        // then does not keep it alive.
        val tagRef = config.i
        if (tagRef != null) {
            val tag = tagRef.get()
            val cache = RichTextCache.b.a
            var richTexts = cache.b[tag]
            if (richTexts == null) {
                richTexts = HashSet<WeakReference<RichText>>()
                cache.b[tag] = richTexts
            }
            richTexts.add(WeakReference(richText))
        }
        config.i = null
        // The target TextView may already have been collected. In that case the row is only logged
        // and left unset.
        val textView = richText.d_4.get()
        if (textView == null) {
            Logs.d1("RichText", "generateAndSet textView is recycle")
        } else if (richText.e.v) {
            textView.text = richText.c()
            richText.e.r?.a(false)
        } else {
            val task: AsyncTask<Void, Void, CharSequence> = RichTextTask(richText, textView)
            // execute() runs tasks one at a time on AsyncTask's serial executor.
            // THREAD_POOL_EXECUTOR lets rows load in parallel.
            if (richText.e.u) {
                task.execute()
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }

        // The listener is replaced on each bind, so a recycled row opens the item now at this
        // position. For id 7 the link ends in detailId=7&idAndroid=0.
        viewHolder.llMain!!.setOnClickListener {
            val intent = Intent(context,WebActivity::class.java)
            val id = list[position].id
            intent.putExtra("link","pages/index/infoDetail?lang=${ConfigParams.zhEn}&detailId=$id&idAndroid=0")
            // Throws if the adapter was built with a null context.
            context!!.startActivity(intent)
        }

        return viewNew

    }
    inner class ViewHolder {
        var mTextView: TextView? = null
        var infoContext: TextView? = null
        var time: TextView? = null
        var llMain: LinearLayout? = null
    }
}
