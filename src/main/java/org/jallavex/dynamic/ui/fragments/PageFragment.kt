/*
 * Shows one server-driven page chosen by a slug and acts as the ActionController that the page's
 * components call to navigate, submit forms, edit items, reload, go back and open pickers. In
 * onCreate, the "data" argument bundle and any tab data are merged into the params of
 * PageLoadViewModel and SubmitFormViewModel, and a slug is chosen. onViewCreated then wires both
 * view models to the views. Navigation builds a child argument Bundle from the inherited data,
 * nextPageForms and overrides, and stamps it with this page's fragmentId. A child's goBack posts
 * its result under "backresult-<parent id>", the key its parent listens on. Pop-up children also
 * answer through a random request key, and TabPageAdapter binds one keyed PageLoadViewModel per
 * tab.
 */
package org.jallavex.dynamic.ui.fragments

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.descendants
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlinx.coroutines.launch
import org.jallavex.appagent.core.AppAgent
import org.jallavex.appagent.core.Injector
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.data.model.TabBar
import org.jallavex.dynamic.data.model.TabBarPage
import org.jallavex.dynamic.databinding.FragmentPageBinding
import org.jallavex.dynamic.databinding.ItemTabPageLayoutBinding
import org.jallavex.dynamic.ui.ActionController
import org.jallavex.dynamic.ui.PageContext
import org.jallavex.dynamic.ui.activity.BrowserResultActivity
import org.jallavex.dynamic.ui.components.FormsController
import org.jallavex.dynamic.ui.components.form.FormController
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.strViewId
import org.jallavex.dynamic.ui.components.page.parseColor
import org.jallavex.dynamic.ui.viewmodel.PageLoadViewModel
import org.jallavex.dynamic.ui.viewmodel.SubmitFormViewModel
import org.jallavex.spreaded.ui.adapter.ViewBindingArrayListAdapter.ViewBindingViewHolder
import org.jallavex.spreaded.ui.dialogs.LoadingDialog
import org.jallavex.spreaded.ui.fragments.ViewBindingFragment
import org.jallavex.spreaded.utils.injectParcelable
import org.jallavex.spreaded.utils.observe

/**
 * Starts at 1 so every generated id is positive, because fragmentId treats values of 0 or less as
 * not yet assigned.
 */
internal val fragmentIdGen = AtomicInteger(1)

const val ARG_SLUG = "slug"

const val ARG_FRAGMENT_ID = "frag-id"
const val ARG_PARENT_FRAGMENT_ID = "parent-frag-id"

const val ARG_IS_DIALOG = "is_dialog"

const val ARG_PRELOAD_DATA = "preload-data"

const val ARG_BACK_RESULT = "backresult"

const val ARG_TABBAR = "tabbar"

const val ARG_TAB_PAGE = "tabpage"

class PageFragment : ViewBindingFragment<FragmentPageBinding>(R.layout.fragment_page),
    ActionController {
    /**
     * When present, this page is a tab: its data overrides the inherited form data and its
     * startPage becomes the slug.
     */
    internal val tabPage by injectParcelable<TabBarPage>("tabpage")
    internal val isDialog by lazy { arguments?.getBoolean("is_dialog") ?: false }
    /**
     * Index into formControllers that findFormController, changeFormValue, submitForm and
     * reloadPage use; onViewCreated only creates the entry at key 0.
     */
    private var currentTabPage: Int = 0
    /**
     * The activity's requested orientation before onCreate overrode it; onDestroy restores it. It
     * stays null when there are no arguments.
     */
    private var oldOrientation: Int? = null
    /**
     * registerFormController and the !! lookups need an entry for the page index, or they throw.
     */
    private val formControllers: MutableMap<Int, FormsController> = mutableMapOf()
    internal val viewModel: PageLoadViewModel by viewModels()
    internal val submitViewModel: SubmitFormViewModel by viewModels()
    /**
     * An explicit "slug" argument wins. Otherwise the host activity's "slug" extra is used, unless
     * "suppressActivityIntentUse" is true, which goToPage and getTab set so that child pages don't
     * inherit the activity's slug.
     */
    internal val _slug: String?
        get() = when {
            arguments?.containsKey("slug") == true -> arguments?.getString("slug")
            arguments?.getBoolean("suppressActivityIntentUse", false) != true -> activity?.intent?.getStringExtra("slug")
            else -> null
        }
    internal val pageContext: PageContext by lazy { PageContext(requireContext(), this) }

    /**
     * Filled from the "data" bundle in submitForm and copied into every later navigation and
     * reload through toString, so a null value arrives as the string "null".
     */
    private val nextPageForms: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Created in onCreate and released in onDestroy; goToPage registers pop-up reply listeners on
     * it.
     */
    private var injector: Injector? = null

    /**
     * getInt yields 0 for a missing key and the safe call yields null for missing arguments, so
     * the result key becomes "backresult-0" or "backresult-null".
     */
    private val parentFragmentId: Int? by lazy {
        arguments?.getInt("parent-frag-id")
    }

    /**
     * A missing key gives -1 and missing arguments give 0; both count as unassigned. The new id is
     * written back into the arguments, so a recreated fragment keeps it. For example, the first
     * two pages opened get 1 and 2.
     */
    private val fragmentId: Int by lazy {
        var id = arguments?.getInt("frag-id", -1) ?: 0
        if (id <= 0) {
            id = fragmentIdGen.getAndIncrement()
            if (arguments == null) arguments = bundleOf("frag-id" to id)
            else arguments?.putInt("frag-id", id)
        }

        id
    }

    override fun isDialogView(): Boolean = isDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        injector = AppAgent.default.newInjector()

        // Each value is read with getString, so non-string values in the bundle become null here.
        val formData = arguments?.getBundle("data")?.let { bundle ->
            bundle.keySet().associate {
                it to bundle.getString(it)
            }
        }?.toMutableMap() ?: mutableMapOf()

        // Tab data is applied after the arguments, so it wins on duplicate keys.
        tabPage?.data?.let { formData.putAll(it) }
        submitViewModel.params.let {
            it.appendData(formData)
        }
        viewModel.params.let {
            // Replaces any earlier load data with this single merged map.
            it.data = listOf(formData)
        }

        // The slug is set only when empty, so a view model that already has a slug, such as one
        // kept across recreation, keeps it.
        tabPage?.let { page ->
            if (viewModel.params.slug.isNullOrBlank())
                viewModel.setParams {
                    slug = page.startPage
                }
        } ?: run {
            arguments?.let {
                BundleCompat.getSerializable(
                    it,
                    "preload-data",
                    PageResult::class.java,
                )
            }?.let {
                // With preloaded data the slug is assigned on params directly, not through
                // setParams as in the other two branches.
                viewModel.preloadData(it)
                viewModel.params.slug = _slug
            } ?: run {
                if (viewModel.params.slug.isNullOrBlank()) {
                    viewModel.setParams {
                        slug = _slug
                    }
                }
            }
        }

        arguments?.let {
            // getInt returns 0 when "orientation" is missing, which is not ORIENTATION_LANDSCAPE,
            // so portrait is then requested, as for a portrait value; a landscape value requests
            // landscape.
            val orientation = it.getInt("orientation")
            // Saved before the override below, so onDestroy can restore it.
            oldOrientation = activity?.requestedOrientation ?: 0

            activity?.requestedOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The activity is written to only when its requested orientation differs from the saved
        // one.
        oldOrientation?.let {
            if (activity?.requestedOrientation != it) {
                activity?.requestedOrientation = it
            }
        }
        injector?.release()
    }

    override fun onCreateViewBinding(view: View) = FragmentPageBinding.bind(view)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        "cBackground".parseColor()?.let {
            viewBinding.root.setBackgroundColor(it)
        }
        if (isDialog) {
            viewBinding.navBarLayout.visibility = View.GONE
        }

        // Replaced on every view creation, so form controllers from an earlier view are dropped.
        formControllers[0] = FormsController()

        viewModel.data.observe(
            viewLifecycleOwner,
            OnViewCreatedResourceHandler(viewBinding, this, view),
        )
        submitViewModel.data.observe(
            viewLifecycleOwner,
            PageFragmentResourceObserver(viewBinding, this),
        )
        viewBinding.statefulLayout.observe(viewLifecycleOwner, viewModel.data)
        // Only non-dialog pages listen. The key uses this page's own fragmentId, which goToPage
        // and getTab pass to children as "parent-frag-id".
        if (!isDialog) {
            val resultKey = "backresult-$fragmentId"
            setFragmentResultListener(resultKey, PageFragmentBackResultListener(resultKey, this))
        }
    }

    override fun onResume() {
        super.onResume()

        // A stored BrowserResult means a browser flow has returned, so the page reloads with its
        // current slug and no extra params.
        if (AppAgent.default.store.getCasted<BrowserResultActivity.BrowserResult?>(
                BrowserResultActivity.BrowserResult::class.java.name
            ) != null
        ) {
            reloadPage(null, bundleOf())

            AppAgent.default.apply {
                val key = BrowserResultActivity.BrowserResult::class.java.name
                val oldValue = readStore.getCasted<Any?>(key)
                // The entry is removed and its listeners are notified with (old, null) by hand, so
                // the next onResume does not reload again.
                writeStore.remove(key)
                changeListeners[key]?.forEach {
                    it(oldValue, null)
                }
            }
        }
    }

    override fun findFormController(formId: String) =
        formControllers[currentTabPage]!!.findFormController(formId)

    override fun registerFormController(formController: FormController, page: Int) {
        formControllers[page]!!.registerController(formController)
    }

    override fun changeFormValue(formId: String, fieldId: String, value: Any?) {
        // Nothing happens if no form has this view id or no item has the given itemName; only the
        // first matching item is set.
        formControllers[currentTabPage]?.findFormControllerByViewId(formId)
            ?.let { formController ->
                formController.form.formItemDetailList.firstOrNull {
                    it.itemName == fieldId
                }?.let {
                    formController.setFormValue(it, value)
                }
            }
    }

    override fun getTab(
        slug: String, params: Bundle, removeVars: List<String>, isPopUp: Boolean
    ) {
        // Later puts win: argument data, then params data, then nextPageForms, then removeVars are
        // deleted. For example, {a=1} plus {a=2,b=3} with removeVars [b] gives {a=2}.
        val data = Bundle().also { bundle ->
            arguments?.getBundle("data")?.let {
                bundle.putAll(it)
            }
            params.getBundle("data")?.let {
                bundle.putAll(it)
            }

            nextPageForms.forEach {
                bundle.putString(it.key, it.value.toString())
            }

            removeVars.forEach {
                bundle.remove(it)
            }
        }

        // The slug travels as "roleName" here, unlike goToPage, which uses "slug".
        params.putString("roleName", slug)
        params.putBoolean("suppressActivityIntentUse", true)
        params.putBundle("data", data)
        params.putInt("parent-frag-id", fragmentId)

        // Values are read with getString, so any non-string value in the merged bundle maps to
        // null.
        val dataMap = data.keySet().associate {
            it to data.getString(it)
        }
        LoadingDialog.showLoadingDialog(requireContext(), GetTabDialogAction(slug, dataMap as Map<String, Any>, params, this))
    }

    override fun goToPage(
        slug: String, params: Bundle, removeVars: List<String>, isPopUp: Boolean
    ) {
        val data = Bundle().also { bundle ->
            arguments?.getBundle("data")?.let {
                // Bundle.deepCopy exists only from API 26; older devices get a shallow putAll.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    bundle.putAll(it.deepCopy())
                } else {
                    bundle.putAll(it)
                }
            }
            // The view model's current load data is layered above the arguments, so values this
            // page received win over the raw argument copy.
            viewModel.params.data?.forEach { d ->
                d.keys.forEach { k ->
                    bundle.putString(k, d.getString(k))
                }
            }
            params.getBundle("data")?.let {
                bundle.putAll(it)
            }

            nextPageForms.forEach {
                bundle.putString(it.key, it.value.toString())
            }

            removeVars.forEach {
                bundle.remove(it)
            }
        }

        params.putString("slug", slug)
        params.putBoolean("suppressActivityIntentUse", true)
        params.putBundle("data", data)
        params.putInt("parent-frag-id", fragmentId)

        if (isPopUp) {
            // A random key ties this page to its pop-up. The dialog receives it as "request-key",
            // and its goBack calls the AppAgent change listeners registered under that key.
            val resKey = "req-${Random.nextInt()}"
            injector?.onUpdate<Any>(resKey) { _, newValue ->
                if (newValue !is Bundle) return@onUpdate
                // A depth above 0 keeps unwinding. For example, a dialog calling goBack(2) sends
                // depth 1, so this page calls goBack(1), and its parent receives depth 0 and runs
                // the actions.
                newValue.getInt("depth", 0).let { depth ->
                    if (depth > 0) goBack(
                        depth,
                        newValue["actions"] as? List<Map<String, *>>
                    )
                    else (newValue["actions"] as? List<Map<String, Any?>>)?.let {
                        handleActions(
                            requireContext(),
                            it,
                            false,
                            newValue.getBundle("data")
                        )
                    }
                }
            }
            params.putString("request-key", resKey)
            findNavController().navigate(R.id.action_subpage_dialog, params)
        } else {
            LoadingDialog.showLoadingDialog(requireContext(), GoToPageDialogAction(params, this))
        }
    }

    override fun submitForm(data: Map<String, *>, formId: String?) {
        val formsController = formControllers[currentTabPage]!!

        // With a formId, only that form is validated; otherwise every form on the current tab is.
        val validationResults = if (formId != null) {
            val formController = formsController.findFormController(formId)
            mapOf(formController to formsController.validateForm(formId))
        } else {
            formsController.validateForms()
        }

        // Stop at the first failed form and show its errors
        for ((formController, result) in validationResults) {
            // Entries with no controller or no result are skipped, not treated as failures.
            if (formController == null || result == null) continue
            // A passing form's views get their result too, which hides the errors shown before.
            formController.formViews.forEach {
                it.handleValidationResult(result)
            }
            if (result.isSuccess) continue
            // Returning here means nothing is submitted, and views of later forms keep their
            // previous validation state.
            return
        }

        // The "to" entry is required; the !! throws when data has none.
        val url = data.getString("to")!!
        val formDataSet = formsController.mergeAllFormValues(formId)
        println("formData: $data")

        ((data["data"] as? Bundle)?.let { data ->
            data.keySet().associate {
                it to data.getString(it)
            }
        })?.let {
            // These values also reach later pages through nextPageForms, not only this submission.
            nextPageForms.putAll(it)
            submitViewModel.params.appendData(it)
        }

        submitViewModel.setParams(PageFragmentSubmitConfigurer(url, formDataSet))
    }

    override fun modifyItem(viewId: String, varName: String, value: Any?) {
        // Only the first JAPageChildView with a matching strViewId is handled; the break runs even
        // if its viewData or parent is null and nothing changed.
        for (child in viewBinding.pageContainer.descendants) {
            if (child !is JAPageChildView) continue

            if (viewId != child.strViewId) continue

            child.viewData?.toMutableMap()?.let { newData ->
                child.parent?.let {
                    newData[varName] = value
                    child.viewData = newData
                    // The view is rebuilt from a modified copy of its data, using its parent's
                    // page.
                    child.initializeView(it.page, newData)
                }
            }

            break
        }
    }

    override fun logout() {
        // Runs in the view's lifecycle scope, so the job is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            LogoutRemoteJob()(this)
        }
    }

    override fun reloadPage(overrideSlug: String?, params: Bundle) {
        viewBinding.pageContainer.removeAllViews()
        // Clears the views and form controllers first, because the reload builds them again.
        formControllers[currentTabPage]!!.removeAllFormControllers()

        if (overrideSlug != null) {
            // Written into the arguments so _slug returns the new slug on later reads.
            if (arguments == null) arguments = bundleOf("slug" to overrideSlug)
            else arguments?.putString("slug", overrideSlug)
        }

        val data = params.getBundle("data")

        // Later puts win: view model data, then nextPageForms, then tab data, then the caller's
        // "data". The final getString pass turns any non-string value into null.
        viewModel.setParams(
            PageFragmentReloadParams(
                overrideSlug,
                this,
                Bundle().let { bundle ->
                    viewModel.params.data?.forEach { d ->
                        d.keys.forEach { k ->
                            bundle.putString(k, d[k]?.toString())
                        }
                    }

                    nextPageForms.forEach {
                        bundle.putString(it.key, it.value.toString())
                    }

                    tabPage?.data?.let {
                        it.forEach {
                            bundle.putString(it.key, it.value)
                        }
                    }

                    data?.let {
                        bundle.putAll(it)
                    }

                    bundle.keySet().associate {
                        it to bundle.getString(it)
                    } as Map<String, Any>
                }
            )
        )
    }

    override fun goBack(depth: Int, actions: List<Map<String, *>>?) {
        val navController = findNavController()
        // A result is sent only when there are actions; the back stack is popped either way.
        if (!actions.isNullOrEmpty()) {
            val data = bundleOf()

            val argData = arguments?.getBundle("data")
            if (argData != null) {
                data.putAll(argData)
            }

            // Tab data overrides argument data on shared keys, and each value passes through
            // toString.
            tabPage?.data?.let { td ->
                td.keys.forEach {
                    data.putString(it, td[it].toString())
                }
            }

            if (!isDialog) {
                // Depth is decremented once per level, so the page that receives depth 0 runs the
                // actions.
                setFragmentResult(
                    "backresult-$parentFragmentId",
                    bundleOf(
                        "actions" to actions,
                        "depth" to depth - 1,
                        "data" to data
                    )
                )
            } else {
                setFragmentResult(
                    "backresult-$parentFragmentId",
                    bundleOf(
                        "actions" to actions,
                        "depth" to depth - 1,
                        "data" to data,
                    )
                )
                // A dialog also answers the pop-up listener that its opener registered under the
                // key passed in "request-key".
                arguments?.getString("request-key")?.let { resKey ->
                    AppAgent.default.changeListeners[resKey]?.forEach {
                        it(
                            null,
                            bundleOf(
                                "actions" to actions,
                                "depth" to depth - 1,
                                "data" to data,
                            )
                        )
                    }
                }
            }
        }
        navController.popBackStack()
    }

    private var pickDocumentCallback: ActivityResultCallback<Uri?>? = null

    /**
     * Launchers are registered at construction because registerForActivityResult must be called
     * before the fragment is created. Each call stores its callback in a field, so a second launch
     * before a result arrives replaces the first callback.
     */
    private var pickDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) {
        pickDocumentCallback?.onActivityResult(it)
    }

    private var pickMediaCallback: ActivityResultCallback<Uri?>? = null

    private val pickMediaLauncher =
        registerForActivityResult(
            ActivityResultContracts.PickVisualMedia(),
            ActivityResultCallback {
                pickMediaCallback?.onActivityResult(it)
            }
        )

    private var barcodeScanCallback: ActivityResultCallback<ScanIntentResult>? = null

    private val barcodeScanLauncher =
        registerForActivityResult(
            ScanContract(),
            ActivityResultCallback {
                barcodeScanCallback?.onActivityResult(it)
            }
        )

    override fun launchDocumentPicker(
        mimeTypes: Array<String>,
        callback: ActivityResultCallback<Uri?>
    ) {
        pickDocumentCallback = callback

        pickDocumentLauncher.launch(mimeTypes)
    }

    override fun launchMediaPicker(request: PickVisualMediaRequest, callback: ActivityResultCallback<Uri?>) {
        pickMediaCallback = callback

        pickMediaLauncher.launch(request)
    }

    override fun scanBarcode(
        options: ScanOptions,
        callback: ActivityResultCallback<ScanIntentResult>
    ) {
        barcodeScanCallback = callback

        barcodeScanLauncher.launch(options)
    }

    /**
     * Binds one tab per TabBar page. Each position gets a fragment-scoped PageLoadViewModel keyed
     * "vm-<position>", so rebinding a position reuses that tab's loaded state.
     */
    class TabPageAdapter(
        private val fragment: Fragment,
        val pageContext: PageContext,
        private val tabBar: TabBar,
    ) : RecyclerView.Adapter<ViewBindingViewHolder<ItemTabPageLayoutBinding>>() {
        val viewModelProvider = ViewModelProvider(fragment)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ) = ViewBindingViewHolder(
            ItemTabPageLayoutBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
        ).also {
            // Stops layout transitions inside the stateful layout from also animating the parent
            // hierarchy.
            it.viewBinding.statefulLayout.root.layoutTransition?.setAnimateParentHierarchy(false)
        }

        override fun getItemCount(): Int = tabBar.pages.size

        override fun onBindViewHolder(
            holder: ViewBindingViewHolder<ItemTabPageLayoutBinding>,
            position: Int
        ) {
            val binding = holder.viewBinding
            val startPage = tabBar.pages[position].startPage

            val viewModel = viewModelProvider.get(
                "vm-$position",
                PageLoadViewModel::class.java,
            ).also {
                // All observers of this owner are removed before new ones are added, so rebinding
                // a recycled holder does not stack duplicate observers.
                it.data.removeObservers(fragment.viewLifecycleOwner)
                it.data.observe(
                    fragment.viewLifecycleOwner,
                    TabPageBindResultHandler(binding, this, position),
                )
                binding.statefulLayout.observe(
                    fragment.viewLifecycleOwner,
                    it.data,
                )

                // Tab data replaces the load data on every bind, but the slug is set only once,
                // while it is still empty.
                tabBar.pages[position].data?.let { d ->
                    it.params.let { p ->
                        p.data = listOf(d)
                    }
                }

                if (it.params.slug.isNullOrBlank())
                    it.setParams(TabPageSlugSetter(startPage))
            }
        }
    }
}
