/*
 * Builds the home screen: it inflates and wires the views, then in onActivityCreated creates the
 * BannerPresenter and CourseAdapter and asks the presenter for the course and the banners. The
 * presenter answers through the MainView callbacks, and each callback posts its view change to the
 * UI thread. The banner carousel is rebuilt by refreshBannerView from either the two default
 * images that showCourse builds or the server banner list. The bannersLoaded flag records which of
 * the two sets is showing, so a tap on a page goes either to the presenter or to the fixed actions
 * for the default pages.
 */
package com.ellevan.chengyu.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R
import com.ellevan.chengyu.Constant
import com.ellevan.chengyu.bean.BannerDo
import com.ellevan.chengyu.bean.CourseDo
import com.ellevan.chengyu.dialog.WechatVipDialog
import com.ellevan.chengyu.market.AppPrefs
import com.ellevan.chengyu.market.DensityUtils
import com.ellevan.chengyu.banner.BannerPresenter
import com.ellevan.chengyu.login.view.MainView
import com.ellevan.chengyu.ui.study.CourseAdapter
import com.sydo.appwall.AppWallConfig
import com.to.aboomy.banner.Banner
import com.to.aboomy.banner.HolderCreator
import com.to.aboomy.banner.IndicatorView
import com.to.aboomy.banner.ScaleInTransformer

class HomeFragment : Fragment(), MainView {

    private var recyclerView: RecyclerView? = null
    private var courseCardLayout: ConstraintLayout? = null
    private var actionButton: Button? = null
    var courseNameView : TextView? = null
    private var bannerView: Banner ? = null
    var placeholderLayout : LinearLayout ? = null
    private val handler = Handler()
    private var presenter: BannerPresenter? = null
    /**
     * Always the first page of the default banner set that showCourse builds.
     */
    val defaultImageUrl = "https://oss.assets.example/upload/20210121/233058b394e643f392683d01bfac2290.png"


    var courseAdapter: CourseAdapter? = null

    /**
     * Both accessors return null until onActivityCreated has run.
     */
    fun getAdapter(): CourseAdapter? = courseAdapter

    companion object {
        @JvmStatic
        fun getPresenter(fragment: HomeFragment): BannerPresenter? = fragment.presenter
    }
    /**
     * Set false by showCourse and true by showBanners. Whichever callback runs last decides both
     * the pages shown and how taps on them are handled.
     */
    var bannersLoaded = false

    @SuppressLint("CheckResult")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        recyclerView = root.findViewById(R.id.rv_course)
        courseNameView = root.findViewById(R.id.tv_cource_name)
        courseCardLayout = root.findViewById(R.id.cl_cource)
        actionButton = root.findViewById(R.id.btn_claim)
        placeholderLayout = root.findViewById(R.id.placeholder_layout)


        // One listener class serves both targets: 0 marks the course card and 1 the claim button,
        // and each listener receives this fragment.
        courseCardLayout?.setOnClickListener(HomeClickListener(0, this))
        actionButton?.setOnClickListener(HomeClickListener(1, this))
        bannerView = root.findViewById(R.id.banner)


        // Configures the shared app wall singleton again each time the view is created.
        AppWallConfig.getInstance().apply {
            showToast("推荐列表") //提示语
            setFontColor("#ffffff")//任务栏文字颜色
            setBGColor("#FFB700")//任务栏背景颜色
            setTaskTopBg(R.drawable.privacy_back)//任务栏背景图片
        }

        return root
    }

    /**
     * requireActivity throws when the fragment is detached, so isAdded is checked first; the
     * refresh is then posted to the UI thread.
     */
    fun notifyAdapterSafely() {
        if (isAdded) {  // Fragment 已附加到 Activity
            requireActivity().runOnUiThread {
                courseAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * Has no thread hop and no attachment check, so callers must already be on the UI thread.
     */
    fun notifyAdapterChanged() {
        // 直接调用 Adapter 的 notifyDataSetChanged
        courseAdapter?.notifyDataSetChanged()
    }

    /**
     * Views from onCreateView already exist here. The presenter is built before the adapter, which
     * takes it, and the adapter is attached before loading starts, so results have somewhere to
     * land.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = BannerPresenter(this, requireContext())
        courseAdapter = CourseAdapter(requireActivity(), presenter)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = courseAdapter
        presenter?.loadCourse()
        presenter?.loadBanners()

        // The flag is written right after show, so the dialog and its two events happen at most
        // once per stored preferences, even if the dialog is dismissed at once.
        if (!AppPrefs.getBoolean("isshowvipcodedialog", false)) {
            val vipDialog = WechatVipDialog(requireContext(), "home")
            vipDialog.show()
            AppPrefs.putBoolean("isshowvipcodedialog", true)


            UMPostUtils.onEvent(requireContext(), "fp_vip_pop_show")
            UMPostUtils.onEvent(requireContext(), "vip_pop_show")
        }
    }

    override fun showLoading() {
        // Presenter callbacks may arrive off the UI thread, so each view change is posted to it;
        // once the fragment is detached there is no activity and the change is dropped.
        activity?.runOnUiThread {
            placeholderLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds two pages: index 0 is the default image and index 1 the course cover. Resetting the
     * flag makes a tap on page 0 open VIP help and a tap on page 1 play the course.
     */
    override fun showCourse(courseDo: CourseDo) {
        activity?.runOnUiThread {
            val bannerList = arrayListOf<String>()
            bannerList.add(defaultImageUrl)
            bannerList.add(courseDo.courseCoverImageUrl)
            bannersLoaded = false // Reset banners loaded flag
            refreshBannerView(bannerList)
            courseNameView?.text = courseDo.courseName
        }
    }

    /**
     * index always equals the list size at the insert, so add(index, url) appends, and the page
     * order matches bannerList.
     */
    override fun showBanners(bannerList: List<BannerDo>) {
        activity?.runOnUiThread {

            val imageUrls = arrayListOf<String>()
            var index = 0
            for (banner in bannerList) {
                imageUrls.add(index, banner.bannerImageUrl)
                if (banner.bannerActionType == "EVERYDAY_API") {
                    onEverydayBannerIndex(index)
                }
                index++
            }
            // Set before the refresh so taps on the new pages go to presenter.onBannerClick with
            // the page position.
            bannersLoaded = true
            refreshBannerView(imageUrls)
        }
    }

    /**
     * An error leaves the placeholder visible, as loading does.
     */
    override fun showError(json: String) {
        activity?.runOnUiThread {
            placeholderLayout?.visibility = View.VISIBLE
        }
    }


    /**
     * Shared by every banner page: a tap within 1000 ms of the last accepted tap on any page is
     * ignored.
     */
    var lastClickTime = 0L

    /**
     * Each call creates a new indicator and holder factory, then replaces all pages; both page
     * margins are 10 dp converted to pixels.
     */
    private fun refreshBannerView(bannerList: ArrayList<String>) {
        // 创建指示器
        val indicatorView = IndicatorView(activity)
                .setIndicatorColor(Color.DKGRAY)
                .setIndicatorSelectorColor(Color.WHITE)

        bannerView
                // 设置指示器
                ?.setIndicator(indicatorView)
                // 设置自定义图片
                ?.setHolderCreator(BannerImageFactory())
                // 设置边距
                ?.setPageMargin(
                        DensityUtils.dp2px(activity, 10.0),
                        DensityUtils.dp2px(activity, 10.0)
                )
                // 设置滚动特效
                ?.setPageTransformer(true, ScaleInTransformer())
                // 设置页数
                ?.setPages(bannerList)

        bannerView?.setOuterPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }
            override fun onPageSelected(position: Int) {

            }
            override fun onPageScrollStateChanged(state: Int) {}
        })


    }

    fun onEverydayBannerIndex(index: Int) {
    }

    /**
     * The course list comes from Constant.getCourseList and not from a presenter argument, and it
     * is pushed into the adapter before the refresh.
     */
    override fun hideLoading() {
        activity?.runOnUiThread {
            placeholderLayout?.visibility = View.GONE
            courseAdapter?.setData(Constant.getCourseList())
            // 通知 Adapter 数据已更新
            courseAdapter?.notifyDataSetChanged()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * An inner class so each page can read the fragment's presenter, bannersLoaded and
     * lastClickTime. The position is captured when the view is created.
     */
    inner class BannerImageFactory : HolderCreator {
        override fun createView(context: Context, position: Int, banner: Any): View {
            val imageView = ImageView(context)
            // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(imageView)
                    .load(banner)
                    .into(imageView)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val curTime: Long = System.currentTimeMillis()
                    // Example: last accepted tap at 5000 ms and a new tap at 5600 ms gives 600, so
                    // the tap is dropped. Dropped taps do not move lastClickTime.
                    val timeInterval: Long = curTime - lastClickTime
                    if (timeInterval < 1000) { // 防重复点击
                        return
                    }
                    lastClickTime = System.currentTimeMillis()

                    // bannersLoaded is read at tap time, so pages created before a later callback
                    // follow whichever set loaded most recently.
                    if (bannersLoaded) {
                        presenter?.onBannerClick(requireActivity(), position)
                    } else { // 默认的img被点击

                        // Default-page actions run only once a presenter exists. Positions other
                        // than 0 and 1 trigger no action here but still log banner_click.
                        if (presenter != null) {
                            val activity = requireActivity()
                            when (position) {
                                0 -> {
                                    // The URI is built from this app's package name, so the target
                                    // must be reachable under that scheme and path.
                                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("scheme://" + activity.getPackageName() + "/VipHelpActivity")))
                                    UMPostUtils.onEvent(activity, "how_get_vip_banner_click")
                                }
                                1 -> {
                                    presenter?.playBannerCourse(activity)
                                    UMPostUtils.onEvent(activity, "recommend_banner_click")
                                }
                            }
                        }

                    }
                    // Logged for every accepted tap, whichever branch handled it.
                    UMPostUtils.onEvent(activity!!, "banner_click")


                }
            })
            return imageView
        }

    }
}
