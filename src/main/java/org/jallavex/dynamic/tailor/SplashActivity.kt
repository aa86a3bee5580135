/*
 * Shows a splash screen that reads a startup configuration from SplashViewModel, applies its theme
 * and language, then opens PageViewActivity and finishes. One observer on viewModel.data does all
 * of this: it stores theme and lang in AppAgent.default, sets the app locale from the language
 * direction, and routes either by a start page slug or by a tab bar. The submit button sets the
 * view model params again, using the slug typed into the input field.
 */
package org.jallavex.dynamic.tailor

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale
import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.data.model.SplashResponse
import org.jallavex.dynamic.tailor.databinding.ActivitySplashBinding
import org.jallavex.dynamic.ui.viewmodel.SplashViewModel
import org.jallavex.spreaded.net.Resource
import org.jallavex.spreaded.utils.observe

class SplashActivity : AppCompatActivity() {
    private val viewModel: SplashViewModel by viewModels()
    /**
     * Set once a response with a non-null result arrives, so later emissions are ignored and
     * navigation happens at most once.
     */
    private var isHandled = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSubmitSlugName.setOnClickListener { applySlugName(binding) }

        viewModel.data.observe(this) { resource: Resource<SplashResponse> ->
            if (isHandled) return@observe
            val splash = resource.data
            splash?.result?.also { result ->
                isHandled = true
                result.theme?.also { theme ->
                    AppAgent.default.put(theme)
                }

                result.lang?.also { lang ->
                    AppAgent.default.put(lang)

                    // A direction of 1 selects fa-IR; any other value selects en-US.
                    if (lang.direction == 1) {
                        AppCompatDelegate.setApplicationLocales(
                            LocaleListCompat.create(Locale.forLanguageTag("fa-IR"))
                        )
                    } else {
                        AppCompatDelegate.setApplicationLocales(
                            LocaleListCompat.create(Locale.forLanguageTag("en-US"))
                        )
                    }
                }

                val tabBar = result.tabBar
                // A null tab bar or one with no pages routes by startPage. If startPage is also
                // null, no activity starts, but the splash still finishes.
                if (tabBar?.pages.isNullOrEmpty()) {
                    result.startPage?.also { startPage: String ->
                        startActivity(
                            Intent(
                                this,
                                org.jallavex.dynamic.ui.activity.PageViewActivity::class.java
                            ).apply {
                                putExtra("slug", startPage)
                            }
                        )
                    }
                } else {
                    startActivity(Intent(this, org.jallavex.dynamic.ui.activity.PageViewActivity::class.java).apply {
                        putExtra("tabbar", tabBar)
                    })
                }
                // Runs after the startActivity call in either branch, followed by the user update.
                this.finish()
                DataRepository.updateUser()
            }

        }
        binding.statefulLayout.observe(this, viewModel.data)
        // Called with an empty block, unlike applySlugName, which sets slugName.
        viewModel.setParams {

        }

    }

    // Passes the slug typed into the input field on to the view model params.
    private fun applySlugName(binding: ActivitySplashBinding) {
        viewModel.setParams {
            // Null input text becomes an empty slug.
            slugName = binding.etSlugName.text?.toString() ?: ""
        }
    }
}
