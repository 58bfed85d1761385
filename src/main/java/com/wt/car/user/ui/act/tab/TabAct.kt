/*
 * Hosts four tab fragments in one container and switches between them by hiding the shown fragment
 * and then adding or showing the chosen one. initTabLayout fills the icon list, the label list and
 * the fragment list in the same order, so index n means the same tab in every list.
 * setCurrentItemIndex drives both the fragment swap and the tab bar styling, and the tab clicks
 * call it. The selected index is saved with the instance state; on re-creation, fragments the
 * manager still holds under their index tag replace the freshly built ones before the bar is
 * restyled.
 */
package com.wt.car.user.ui.act.tab

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.pro.ProAct
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.fragment.tab.Tab2Fragment
import com.wt.car.user.ui.fragment.tab.Tab3Fragment
import com.wt.car.user.ui.fragment.tab.TabHomeFragment
import com.wt.car.user.ui.fragment.tab.TabMineFragment

class TabAct : ProAct() {

    private var mTabImgList: ArrayList<View>? = null
    private var mTabTextList: ArrayList<View>? = null

    /**
     * Bundle key under which onSaveInstanceState stores currentIndex for onCreate to read back.
     */
    private val CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW"

    private val mFragments = ArrayList<ProFragment>()
    private var currentIndex = 1
    private var fragmentManager: FragmentManager? = null
    /**
     * Starts as a placeholder that is never added; showFragment and restoreFragment replace it
     * with the fragment on screen.
     */
    private var currentFragment: Fragment = Fragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Falls back to the first tab if the key is missing.
            currentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT, 0)
            // initView has already added a fresh first tab: the restored one takes its place. A tab
            // never opened before has nothing to restore and keeps the fragment initView made.
            fragmentManager!!.beginTransaction().remove(currentFragment).commit()
            // Copy of the freshly built list, kept for any tab whose tag the manager no longer
            // holds.
            val created = ArrayList(mFragments)
            mFragments.removeAll(mFragments)
            // Tags are the tab index as text, which matches the tag that showFragment adds each
            // fragment with.
            mFragments.add(
                fragmentManager!!.findFragmentByTag("0") as ProFragment
            )
            mFragments.add(
                (fragmentManager!!.findFragmentByTag("1") ?: created[1]) as ProFragment
            )
            mFragments.add(
                (fragmentManager!!.findFragmentByTag("2") ?: created[2]) as ProFragment
            )
            mFragments.add(
                (fragmentManager!!.findFragmentByTag("3") ?: created[3]) as ProFragment
            )
            // Fragment visibility is set first, and then the bar is restyled for the restored
            // index.
            restoreFragment()
            onChangePageTabChecked(currentIndex)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(CURRENT_FRAGMENT, currentIndex)
        super.onSaveInstanceState(outState)
    }


    override fun initView() {
        hideToolbar()
        setBackExit(true)
        initTabLayout()
        initContentViewPager()
    }

    override fun initListener() {
        // Each tab layout maps to the index of its fragment, icon and label in the lists built by
        // initTabLayout.
        findViewById<LinearLayout>(R.id.tab1_layout).setOnClickListener { setCurrentItemIndex(0) }
        findViewById<LinearLayout>(R.id.tab2_layout).setOnClickListener { setCurrentItemIndex(1) }
        findViewById<LinearLayout>(R.id.tab3_layout).setOnClickListener { setCurrentItemIndex(2) }
        findViewById<LinearLayout>(R.id.tab4_layout).setOnClickListener { setCurrentItemIndex(3) }
    }

    override fun initData() {
        showLightMode()
        onCheckVersionAction(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tab
    }

    private fun initTabLayout() {

        // The order of the adds in this method fixes each tab's index in all three lists and in
        // initListener.
        mTabImgList = ArrayList()
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_tab1))
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_tab2))
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_tab3))
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_tab4))

        mTabTextList = ArrayList()
        mTabTextList!!.add(findViewById<RegularTextView>(R.id.text_tab1))
        mTabTextList!!.add(findViewById<RegularTextView>(R.id.text_tab2))
        mTabTextList!!.add(findViewById<RegularTextView>(R.id.text_tab3))
        mTabTextList!!.add(findViewById<RegularTextView>(R.id.text_tab4))

        mFragments.add(TabHomeFragment())
        mFragments.add(Tab2Fragment())
        mFragments.add(Tab3Fragment())
        mFragments.add(TabMineFragment())
    }

    private fun initContentViewPager() {
        setCurrentItemIndex(0)
    }


    fun getTabImgList(): List<View>? {
        return mTabImgList
    }

    fun getTabTextList(): List<View>? {
        return mTabTextList
    }


    /**
     * The index is stored first because showFragment reads currentIndex rather than taking a
     * parameter.
     */
    fun setCurrentItemIndex(index: Int) {
        this.currentIndex = index
        showFragment()
        onChangePageTabChecked(index)
    }

    private fun showFragment() {
        fragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
        val fragment: ProFragment = mFragments[currentIndex]
        if (!fragment.isAdded) { // 先判断是否被add过
            // The tag is the index as text, so tab 2 gets "2", which is what onCreate looks up
            // after re-creation.
            transaction.hide(currentFragment).add(
                R.id.contentLayout,
                fragment,
                "" + currentIndex
            ) // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(currentFragment)
                .show(fragment) // 隐藏当前的fragment，显示下一个
        }
        // This is set before the commit so that the next switch hides this fragment.
        currentFragment = fragment
        transaction.commit()
    }

    /**
     * Fragments not yet added are left alone, and showFragment adds them when their tab is first
     * picked. For example, with currentIndex 2 and only tabs 0 and 2 added, tab 0 is hidden, tab 2
     * is shown, and tabs 1 and 3 are untouched.
     */
    private fun restoreFragment() {
        val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
        val size = mFragments.size
        for (i in 0 until size) {
            if (i == currentIndex) {
                transaction.show(mFragments[i])
            } else if (mFragments[i].isAdded) {
                transaction.hide(mFragments[i])
            }
        }
        transaction.commit()
        currentFragment = mFragments[currentIndex]
    }


    /**
     * Resets every tab to its normal look, then gives only the chosen tab its selected icon and
     * highlight colour. Tabs 0 and 2 switch to light mode and tabs 1 and 3 to dark mode. The
     * position is used directly as a list index, so it must be between 0 and 3.
     */
    fun onChangePageTabChecked(position: Int) {
        initTabNormal()
        var resId = 0
        val color = Color.parseColor("#EB0816")

        when (position) {
            0 -> {
                resId = R.mipmap.pic_tab1_select
                showLightMode()
            }
            1 -> {
                resId = R.mipmap.pic_tab2_select
                showDarkMode()
            }
            2 -> {
                resId = R.mipmap.pic_tab3_select
                showLightMode()
            }
            3 -> {
                resId = R.mipmap.pic_tab4_select
                showDarkMode()
            }
        }
        (getTabImgList()!![position] as ImageView).setImageResource(resId)
        (getTabTextList()!![position] as TextView).setTextColor(color)
    }


    /**
     * Each icon gets the normal image for its own index, while every label gets the same grey text
     * colour.
     */
    fun initTabNormal() {
        for (i in getTabImgList()!!.indices) {
            val iv = getTabImgList()!![i] as ImageView
            if (i == 0) {
                iv.setImageResource(R.mipmap.pic_tab1_normal)
            } else if (i == 1) {
                iv.setImageResource(R.mipmap.pic_tab2_normal)
            } else if (i == 2) {
                iv.setImageResource(R.mipmap.pic_tab3_normal)
            } else if (i == 3) {
                iv.setImageResource(R.mipmap.pic_tab4_normal)
            }
        }

        for (v in getTabTextList()!!) {
            val tv = v as TextView
            tv.setTextColor(Color.parseColor("#535054"))
        }
    }


}
