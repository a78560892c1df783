/*
 * Shows five intro pages in a ViewPager with a step indicator bound to it, and lets the user skip
 * to LandingActivity. Each page is an IntroFragment created with its index, and that index picks
 * the image the page shows.
 */
package com.prilano.BigBoss.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.TextView

import com.cheekiat.indicatorsteplib.StepProgress
import com.prilano.BigBoss.R
import com.prilano.BigBoss.activity.login.LandingActivity
import com.prilano.BigBoss.adapter.TabAdapter
import com.prilano.BigBoss.fragment.intro.IntroFragment
import com.prilano.BigBoss.util.BaseActivity

class IntroActivity : BaseActivity(), IntroFragment.OnFragmentInteractionListener {

    var adapter: TabAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        adapter= TabAdapter(supportFragmentManager)
        // 0..4 is inclusive, so this adds pages 0 to 4, which are the only positions IntroFragment
        // has images for.
        for (i in 0..4 ) {
            adapter?.addFragment(IntroFragment.newInstance(i,""))
        }
        findViewById<ViewPager>(R.id.viewPager).adapter= adapter
        findViewById<StepProgress>(R.id.indicatorsProgress).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<TextView>(R.id.skip).setOnClickListener {
            val intent = Intent(this, LandingActivity::class.java)
            startActivity(intent)
            // Finishing removes the intro from the back stack, so Back does not return to it.
            finish()
        }
    }

    override fun onFragmentInteraction(uri: Uri) {

    }
}
