/*
 * Hosts pages in a navigation graph built in code: a single-page graph when the intent carries no
 * TabBar, or a tab graph with one destination per TabBarPage and a bottom navigation view when it
 * does. On create, a logged-in user's pending notification action in Config is used up once: "go"
 * starts another instance, while "reload" rebuilds this one around the action's slug with no tab
 * bar. handleAction applies the same two action types while the activity is running. A back
 * callback finishes the activity on any top-level page and pops otherwise, and a destination
 * listener keeps the bottom bar's selection in step with navigation.
 */
package org.jallavex.dynamic.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.navigation.FloatingWindow
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavType
import androidx.navigation.activity
import androidx.navigation.createGraph
import androidx.navigation.findNavController
import androidx.navigation.fragment.dialog
import androidx.navigation.fragment.fragment
import com.androidisland.ezpermission.EzPermission
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.R
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.data.NotificationAction
import org.jallavex.dynamic.data.model.TabBar
import org.jallavex.dynamic.data.model.TabBarPage
import org.jallavex.dynamic.databinding.ActivityPageViewBinding
import org.jallavex.dynamic.ui.components.page.parseColor
import org.jallavex.dynamic.ui.fragments.DialogPageFragment
import org.jallavex.dynamic.ui.fragments.PageFragment

class PageViewActivity : AppCompatActivity() {

    /**
     * Posts to the UI thread, so it may be called from any thread. "go" opens a new instance on
     * top of this one. "reload" replaces this instance with a fresh one for the slug. Any other
     * type is ignored.
     */
    fun handleAction(action: NotificationAction){
        runOnUiThread {
            when(action.type){
                "go" -> {
                    val intent = Intent(this, PageViewActivity::class.java)
                    intent.putExtra("slug", action.data)
                    startActivity(intent)
                }
                "reload" -> {
                    val intent = Intent(this, PageViewActivity::class.java)
                    intent.putExtra("slug", action.data)
                    startActivity(intent)
                    finish()
                    // The three-argument overload is only called on API 33 and up. Zero enter and
                    // exit animations make the reloaded screen appear in place instead of sliding
                    // over the finished one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        overridePendingTransition(0, 0, 0)
                    } else {
                        @Suppress("DEPRECATION")
                        overridePendingTransition(0, 0)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Local copy of the launch intent. The reload branch can swap it, and the tabbar lookup
        // below reads this copy, not the activity's own intent.
        var intent = intent
        if(DataRepository.isLogin()){
            // Handle a pending notification action.
            val action = Config.pendingNotificationAction

            // The pending action is cleared before it is acted on, so a later onCreate does not
            // replay it.
            if(action != null){
                Config.pendingNotificationAction = null
                if(action.type == "go"){
                    // The new instance goes on top, and this one still builds its own graph below.
                    val intent = Intent(this, PageViewActivity::class.java)
                    intent.putExtra("slug", action.data)
                    startActivity(intent)
                }
                else if(action.type == "reload"){
                    // The activity's own intent is updated as well, with tabbar set to null, so
                    // later reads of this.intent see the new slug and no stale tab bar.
                    this.intent.putExtra("slug", action.data)
                    this.intent.putExtra("tabbar", null as Parcelable?)

                    // This fresh intent carries only the slug, so the tabbar lookup returns null
                    // and the single-page graph is built.
                    intent = Intent()
                    intent.putExtra("slug", action.data)
                }
            }
        }

        val binding = ActivityPageViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // POST_NOTIFICATIONS is a runtime permission only from API 33 on. The result callback
        // ignores every outcome.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            EzPermission.with(this)
                .permissions(
                    android.Manifest.permission.POST_NOTIFICATIONS,
                )
                .request { grantedList, deniedList, permanentlyDeniedList ->

                }
        }

        // Returns null when the extra is absent, which selects the single-page graph below.
        val tabbar = IntentCompat.getParcelableExtra(intent, "tabbar", TabBar::class.java)

        val navHostFragmentNav = findNavController(R.id.nav_host_fragment)

        // Tab destinations take their ids from this array by position. A tab bar therefore
        // supports at most five pages, because a sixth would index past the end at the pageIds
        // lookup.
        val pageIds = intArrayOf(
            R.id.page_0,
            R.id.page_1,
            R.id.page_2,
            R.id.page_3,
            R.id.page_4,
        )

        // A back press with no current entry is ignored. Any id in pageIds finishes the activity,
        // even with entries beneath it. Otherwise the stack is popped, finishing if nothing was
        // popped. Example: page_0 → page_public → page_public takes two backs to return to page_0,
        // and a third finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val currentId = navHostFragmentNav.currentBackStackEntry?.destination?.id ?: return
                if (pageIds.contains(currentId)) {
                    finish()
                    return
                }
                if (!navHostFragmentNav.popBackStack()) {
                    finish()
                }
            }
        })

        if(tabbar == null) {
            // Single-page graph. page_0 starts with no tabpage argument, which leaves the page to
            // be chosen from the intent's slug.
            navHostFragmentNav.graph = navHostFragmentNav.createGraph(
                startDestination = R.id.page_0
            ) {
                fragment<PageFragment>(R.id.page_0) {
                    // Subpages slide in. page_public's own action_subpage targets page_public, so
                    // repeated subpage navigation stacks copies of it.
                    action(R.id.action_subpage) {
                        destinationId = R.id.page_public
                        navOptions {
                            anim {
                                enter = R.anim.slide_in
                                exit = R.anim.current_slide_out
                                popEnter = R.anim.current_slide_in
                                popExit = R.anim.slide_out
                            }
                        }
                    }
                    // The dialog and activity actions let any page open a subpage as a floating
                    // dialog or as a whole new PageViewActivity.
                    action(R.id.action_subpage_dialog) {
                        destinationId = R.id.page_dialog_public
                    }
                    action(R.id.action_subpage_activity) {
                        destinationId = R.id.page_activity_public
                    }
                }
                fragment<PageFragment>(R.id.page_public) {
                    action(R.id.action_subpage) {
                        destinationId = R.id.page_public
                        navOptions {
                            anim {
                                enter = R.anim.slide_in
                                exit = R.anim.current_slide_out
                                popEnter = R.anim.current_slide_in
                                popExit = R.anim.slide_out
                            }
                        }
                    }
                    action(R.id.action_subpage_dialog) {
                        destinationId = R.id.page_dialog_public
                    }
                    action(R.id.action_subpage_activity) {
                        destinationId = R.id.page_activity_public
                    }
                }
                // A DialogPageFragment destination is a FloatingWindow, which the destination
                // listener skips.
                dialog<DialogPageFragment>(R.id.page_dialog_public) {
                    action(R.id.action_subpage_dialog) {
                        destinationId = R.id.page_dialog_public
                    }
                    action(R.id.action_subpage) {
                        destinationId = R.id.page_public
                    }
                    action(R.id.action_subpage_activity) {
                        destinationId = R.id.page_activity_public
                    }
                }
                // Navigating here launches another instance of this activity, which builds its own
                // graph.
                activity(R.id.page_activity_public) {
                    activityClass = PageViewActivity::class
                }
            }
        }else{
            navHostFragmentNav.graph = navHostFragmentNav.createGraph(
                startDestination = pageIds[0],
            ) {
                // Each tab page gets the id at its position, with its TabBarPage as the default of
                // "tabpage", so navigating by id alone delivers the page data. Example: three
                // pages use page_0 to page_2, and page_3 and page_4 stay undefined.
                for ((index, tabBarPage) in tabbar.pages.withIndex()) {
                    fragment<PageFragment>(pageIds[index]) {
                        argument("tabpage") {
                            type = NavType.ParcelableType(TabBarPage::class.java)
                            nullable = false
                            defaultValue = tabBarPage
                        }
                        action(R.id.action_subpage) {
                            destinationId = R.id.page_public
                            navOptions {
                                anim {
                                    enter = R.anim.slide_in
                                    exit = R.anim.current_slide_out
                                    popEnter = R.anim.current_slide_in
                                    popExit = R.anim.slide_out
                                }
                            }
                        }
                        action(R.id.action_subpage_dialog) {
                            destinationId = R.id.page_dialog_public
                        }
                        action(R.id.action_subpage_activity) {
                            destinationId = R.id.page_activity_public
                        }
                    }
                }
                // Subpage, dialog and activity destinations are shared by all tabs, matching the
                // single-page graph.
                fragment<PageFragment>(R.id.page_public) {
                    action(R.id.action_subpage) {
                        destinationId = R.id.page_public
                        navOptions {
                            anim {
                                enter = R.anim.slide_in
                                exit = R.anim.current_slide_out
                                popEnter = R.anim.current_slide_in
                                popExit = R.anim.slide_out
                            }
                        }
                    }
                    action(R.id.action_subpage_dialog) {
                        destinationId = R.id.page_dialog_public
                    }
                    action(R.id.action_subpage_activity) {
                        destinationId = R.id.page_activity_public
                    }
                }
                dialog<DialogPageFragment>(R.id.page_dialog_public) {
                    action(R.id.action_subpage_dialog) {
                        destinationId = R.id.page_dialog_public
                    }
                    action(R.id.action_subpage) {
                        destinationId = R.id.page_public
                    }
                    action(R.id.action_subpage_activity) {
                        destinationId = R.id.page_activity_public
                    }
                }
                activity(R.id.page_activity_public) {
                    activityClass = PageViewActivity::class
                }
            }

            // The bottom bar is shown only in the tab branch. Position 0 is selected to match the
            // start destination pageIds[0].
            binding.simpleBottomNavView.visibility = View.VISIBLE
            binding.simpleBottomNavView.setCurrentPosition(0)
            binding.simpleBottomNavView.inflateFromTabBar(tabbar)
            tabbar.style?.let{
                binding.simpleBottomNavView.applyStyle(it)
            }

            // A click navigates to the tab's id with no pop options, so tab switches add back
            // stack entries. Back on a tab still finishes at once through the callback above.
            binding.simpleBottomNavView.setNavItemClickListener { position, item ->
                navHostFragmentNav.navigate(pageIds[position])
            }

            // Dialog destinations are skipped, so the highlight stays on the tab beneath the
            // dialog.
            navHostFragmentNav.addOnDestinationChangedListener { _, destination, _ ->
                if (destination is FloatingWindow) return@addOnDestinationChangedListener

                // hierarchy holds the destination and its parent graphs. Tab pages are direct
                // children of the graph, so only a tab destination itself matches. On page_public
                // nothing matches, and the last selection stays.
                for ((index, pageId) in pageIds.withIndex()) {
                    val pageResolvedInNavigation = destination.hierarchy.any {
                        it.id == pageId
                    }

                    if(pageResolvedInNavigation){
                        binding.simpleBottomNavView.changeSelectedItem(index)
                    }
                }
            }


        }

        // Tint the status bar with the primary color, if one is defined.
        val statusBarColor = "cPrimary".parseColor()
        // parseColor yields null when no primary colour is defined, and then the status bar keeps
        // its theme colour.
        statusBarColor?.let { window?.statusBarColor = it }
    }
}
