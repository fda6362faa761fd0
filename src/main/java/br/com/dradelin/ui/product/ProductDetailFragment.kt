/*
 * Shows a single product passed in the fragment arguments: its image, prices, discount, rating and
 * shop, plus buttons to open the offer, share it and toggle a price alert. After the static data
 * is bound and the sections are faded in one after another, one API call loads the price series,
 * description and related products. A failed call falls back to a description built from the
 * product alone. The price series drives a chart, a trend pill and an expandable history table.
 * Toggling an alert first ensures a display name exists, then updates the locally stored alert ids
 * and re-sends the full list with the push token.
 */
package br.com.dradelin.ui.product

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.dradelin.R
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.PriceSeries
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.FragmentProductDetailBinding
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.openCustomTab
import br.com.dradelin.utils.show
import br.com.dradelin.utils.startBlink
import br.com.dradelin.utils.SessionManager
import br.com.dradelin.utils.toBRL
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Uses `_binding` as the only view holder. It is valid only between `onCreateView` and
 * `onDestroyView`.
 */
class ProductDetailFragment : Fragment() {

    private var _binding: FragmentProductDetailBinding? = null
    /**
     * Throws if read while the view does not exist, so any code that runs after a suspend must
     * check `_binding` first.
     */
    internal val binding get() = _binding!!

    /**
     * Set in `onViewCreated` from the arguments and never reassigned, so every bind and listener
     * reads the same product.
     */
    private lateinit var product: Product
    private lateinit var relatedAdapter: RelatedProductAdapter
    internal lateinit var session: SessionManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProductDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session = SessionManager.getInstance(requireContext())
        // The fragment requires a "product" parcelable argument and fails immediately without one.
        // Related-product navigation supplies it under the same key.
        product = requireArguments().getParcelable("product")!!

        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        // Configura o adapter dos produtos relacionados
        relatedAdapter = RelatedProductAdapter { related ->
            val bundle = Bundle().apply { putParcelable("product", related) }
            findNavController().navigate(R.id.action_to_productDetail, bundle)
        }
        binding.rvRelated.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvRelated.adapter = relatedAdapter

        // Runs after the adapter and session are assigned: `loadDetailData` submits to the adapter
        // and `bindAlertSection` reads the session.
        bindProduct()
        bindAlertSection()

        // Anima a entrada das seções (cascata)
        animateEntrance()

        // Carrega histórico + descrição + relacionados da API (uma chamada)
        loadDetailData()
    }

    /**
     * Staggers every direct child of the content container. Child i starts 70 ms × i later and
     * rises from 34 dp below, so the third child (i = 2) begins after 140 ms.
     */
    private fun animateEntrance() {
        val d = resources.displayMetrics.density
        val container = binding.detailContent
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            child.alpha = 0f
            child.translationY = 34f * d
            child.animate()
                .alpha(1f).translationY(0f)
                .setStartDelay(70L * i)
                .setDuration(480)
                .setInterpolator(DecelerateInterpolator(2f))
                .start()
        }
    }

    /**
     * Fills every field that depends only on the product, with no network involved.
     */
    private fun bindProduct() {
        val b = binding
        Glide.with(requireContext())
            .load(product.image)
            .centerCrop()
            .into(b.ivProduct)

        b.tvTitle.text = product.title
        b.tvPrice.text = product.price.toBRL()

        // Both conditions must hold for the old-price row. A positive discount with an old price
        // not above the current one hides the row rather than showing a negative saving.
        if (product.discount > 0 && product.priceOld > product.price) {
            b.tvDiscount.text = "-${product.discount}% OFF"
            b.tvDiscount.show()
            b.tvPriceOld.text = product.priceOld.toBRL()
            b.tvPriceOld.paintFlags = b.tvPriceOld.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            // Example: old price 100.00 and price 75.00 give a saving of 25.00, formatted as
            // currency.
            val savings = product.priceOld - product.price
            b.tvSavings.text = "Economize ${savings.toBRL()}"
            b.oldPriceRow.show()
        } else {
            b.tvDiscount.hide()
            b.oldPriceRow.hide()
        }

        if (product.bestPrice) b.tvBestPrice.show() else b.tvBestPrice.hide()

        // The row is shown when at least one of rating or sales is positive. Each text is written
        // only when its own value is positive.
        if (product.rating > 0 || product.sales > 0) {
            if (product.rating > 0) b.tvRating.text = "%.1f".format(product.rating)
            if (product.sales > 0) b.tvSales.text = "${formatSales(product.sales)} vendidos"
            b.ratingRow.show()
        } else b.ratingRow.hide()

        if (product.shopName.isNotEmpty()) {
            b.tvShopName.text = "🏪 ${product.shopName}"
            b.tvShopName.show()
        } else b.tvShopName.hide()

        b.btnAproveitarOferta.setOnClickListener {
            requireContext().openCustomTab(product.url)
        }

        // Shares plain text with title, formatted price and link on separate lines through the
        // system chooser.
        b.btnShare.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "${product.title}\n${product.price.toBRL()}\n${product.url}")
            }
            startActivity(Intent.createChooser(intent, getString(R.string.share)))
        }
    }

    /**
     * Carrega da API o detalhe do produto: série (gráfico), descrição e produtos
     * relacionados em uma chamada só. Se a chamada falhar, mostra uma descrição local.
     */
    private fun loadDetailData() {
        // Runs in the view lifecycle scope, so the request is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val detail = ApiClient.api.getProductDetail(product.id)
                // The view may have been destroyed while the request was suspended; this returns
                // before touching the binding.
                if (_binding == null) return@launch

                // A chart needs at least two history points. This also guarantees `points.last()`
                // in `bindChart` has an element.
                detail.series?.let { series ->
                    if (series.hist.size >= 2) bindChart(series)
                }

                // Sections start hidden and are shown only when the response has content for them;
                // empty values leave them hidden.
                if (detail.description.isNotEmpty()) {
                    binding.tvDescription.text = detail.description
                    binding.descSection.show()
                }

                if (detail.related.isNotEmpty()) {
                    relatedAdapter.submitList(detail.related)
                    binding.relatedSection.show()
                }
            } catch (_: Exception) {
                // The view may be gone too: a failure or the cancellation can arrive after it.
                if (_binding == null) return@launch
                // API indisponível: usa a descrição gerada localmente.
                val local = buildLocalDescription()
                // Always non-empty in practice, since the builder appends fixed sentences, so the
                // local description is shown whenever the call fails.
                if (local.isNotEmpty()) {
                    binding.tvDescription.text = local
                    binding.descSection.show()
                }
            }
        }
    }

    /**
     * Renderiza o gráfico e os números a partir da série de preços. Se o preço atual
     * difere do último ponto da série, ele é acrescentado como ponto "hoje".
     */
    private fun bindChart(series: PriceSeries) {
        // Série + ponto atual (quando o preço mudou desde o último ponto).
        val points = series.hist.map { it.d to it.p.toFloat() }.toMutableList()
        // The live product price, compared against the last history point and used as the chart's
        // current marker.
        val current = product.price.toFloat()
        // Prices within 0.009 count as equal. Example: last point 49.90 and current 45.00 add a
        // "hoje" point, while 49.90 against 49.905 adds nothing.
        if (current > 0f && abs(points.last().second - current) > 0.009f) {
            points.add("hoje" to current)
        }

        binding.chartView.setData(points, current)

        // Min and max are taken over the points including any appended "hoje" point, so the
        // current price is always inside the range.
        val minPrice = points.minOf { it.second }.toDouble()
        val maxPrice = points.maxOf { it.second }.toDouble()

        binding.tvChartMin.text = minPrice.toBRL()
        binding.tvChartMax.text = maxPrice.toBRL()
        binding.tvChartCurrent.text = product.price.toBRL()
        if (series.minDate.isNotEmpty()) binding.tvChartMinDate.text = "em ${formatDay(series.minDate)}"

        // Treats the product as at its lowest if the server says so or the price is within 0.009
        // of the series minimum. It then shows the chart badge and the best-price tag even if
        // `bindProduct` hid it.
        val atLow = series.atLow || product.price <= minPrice + 0.009
        if (atLow) {
            binding.tvChartBadge.show()
            binding.tvBestPrice.show()
        }

        // Pílula do gráfico: tendência em relação ao maior/menor preço da série.
        binding.tvChartTrend.apply {
            // Branch order matters: the "lowest recorded" wording needs both `atLow` and a higher
            // max, and the rising branch runs only when the price is not below the max.
            when {
                atLow && maxPrice > product.price + 0.009 -> {
                    // Drop relative to the maximum. Example: max 100.00 and price 80.00 give (20 /
                    // 100) × 100 = 20, shown as "▼ 20%".
                    text = "▼ ${(((maxPrice - product.price) / maxPrice) * 100).roundToInt()}% abaixo do maior preço · é o menor registrado"
                    setTextColor(requireContext().getColor(R.color.live_green))
                    setBackgroundResource(R.drawable.bg_live_pill_green)
                    show()
                }
                maxPrice > product.price + 0.009 -> {
                    text = "▼ ${(((maxPrice - product.price) / maxPrice) * 100).roundToInt()}% abaixo do maior preço dos últimos dias"
                    setTextColor(requireContext().getColor(R.color.live_green))
                    setBackgroundResource(R.drawable.bg_live_pill_green)
                    show()
                }
                product.price > minPrice + 0.009 -> {
                    // Rise relative to the minimum. Example: min 50.00 and price 60.00 give (10 /
                    // 50) × 100 = 20, shown as "▲ 20%".
                    text = "▲ ${(((product.price - minPrice) / minPrice) * 100).roundToInt()}% acima do menor preço — ative o alerta"
                    setTextColor(requireContext().getColor(R.color.glow_red))
                    setBackgroundResource(R.drawable.bg_live_pill)
                    show()
                }
                else -> hide() // sem variação para comparar (gráfico plano)
            }
        }

        // Tabela de preços (expandida sob demanda)
        buildHistoryTable(points, minPrice)

        // Pulsação do ao vivo + revelação do gráfico
        binding.chartLiveDot.startBlink()
        // Starts invisible and 30 dp low, then eases into place once the data is bound.
        binding.chartSection.alpha = 0f
        binding.chartSection.translationY = 30f * resources.displayMetrics.density
        binding.chartSection.show()
        binding.chartSection.animate()
            .alpha(1f).translationY(0f).setDuration(450)
            .setInterpolator(DecelerateInterpolator(2f)).start()
    }

    /** Tabela do histórico (últimos → antigos), com "Hoje" e o menor preço destacados. */
    private fun buildHistoryTable(points: List<Pair<String, Float>>, minPrice: Double) {
        // Builds one row per point, newest first, appended to `historyRows`.
        val ctx = requireContext()
        val d = resources.displayMetrics.density
        // Locale.US keeps the digits ASCII so the string can equal a series date in "yyyy-MM-dd"
        // form.
        val todayIso = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Clears rows from an earlier call so rebuilding does not duplicate them.
        binding.historyRows.removeAllViews()

        // Reversed, index 0 is the newest point. Only that row can be marked "Hoje": either the
        // appended "hoje" point or a series point dated today.
        points.asReversed().forEachIndexed { i, (dateIso, priceF) ->
            val isToday = i == 0 && (dateIso == "hoje" || dateIso == todayIso)
            // The same 0.009 tolerance as the chart, so every point tied with the minimum gets the
            // "mín" tag.
            val isMin = priceF.toDouble() <= minPrice + 0.009
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding((12 * d).toInt(), (10 * d).toInt(), (12 * d).toInt(), (10 * d).toInt())
                // A row that is both today and the minimum gets the today background and red price
                // but still shows the "mín" tag.
                when {
                    isToday -> setBackgroundResource(R.drawable.bg_row_today)
                    isMin -> setBackgroundResource(R.drawable.bg_row_min)
                }
            }
            row.addView(TextView(ctx).apply {
                text = if (isToday) "Hoje" else formatFullDate(dateIso)
                textSize = 13.5f
                setTextColor(ctx.getColor(if (isToday) R.color.text_primary else R.color.text_muted))
                if (isToday) typeface = Typeface.DEFAULT_BOLD
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            })
            if (isMin) row.addView(TextView(ctx).apply {
                text = "mín"; textSize = 10.5f
                setTextColor(ctx.getColor(R.color.live_green))
                setPadding(0, 0, (8 * d).toInt(), 0)
            })
            row.addView(TextView(ctx).apply {
                text = priceF.toDouble().toBRL()
                textSize = 14f
                typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
                setTextColor(ctx.getColor(
                    when {
                        isToday -> R.color.glow_red
                        isMin -> R.color.live_green
                        else -> R.color.text_primary
                    }
                ))
            })
            // Every row after the first gets a 2 dp top gap.
            binding.historyRows.addView(row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = if (i == 0) 0 else (2 * d).toInt() })
        }

        // Assigning the listener replaces any earlier one, so repeated calls keep a single toggle.
        binding.btnHistoryTable.setOnClickListener {
            val tableView = binding.historyTable
            // Anything other than VISIBLE (GONE or INVISIBLE) counts as closed, so the tap opens
            // the table.
            val willShow = tableView.visibility != View.VISIBLE

            // Anima a abertura/fechamento da tabela dentro da seção do gráfico.
            TransitionManager.beginDelayedTransition(
                binding.chartSection,
                AutoTransition().setDuration(260)
            )

            // The visibility change must follow `beginDelayedTransition` so the transition
            // captures and animates it.
            tableView.visibility = if (willShow) View.VISIBLE else View.GONE

            // Chevron gira 180° com a tabela aberta e volta a 0° fechada.
            binding.ivTableChevron.animate()
                .rotation(if (willShow) 180f else 0f)
                .setDuration(260)
                .start()

            binding.tvHistoryTableLabel.text = if (willShow)
                "Ocultar histórico em tabela" else "Ver histórico de preço em tabela"
        }
    }

    /**
     * "yyyy-MM-dd" or a longer timestamp becomes "dd/MM/yyyy" from the first ten characters.
     * Anything that does not split into three parts is returned unchanged.
     */
    private fun formatFullDate(iso: String): String {
        val p = iso.take(10).split("-")
        return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
    }

    /** dd/MM a partir de "yyyy-MM-dd" ou "yyyy-MM-dd HH:mm:ss" */
    private fun formatDay(iso: String): String {
        // Same parsing as `formatFullDate`, but drops the year.
        val parts = iso.take(10).split("-")
        return if (parts.size == 3) "${parts[2]}/${parts[1]}" else iso
    }

    /** Descrição gerada localmente (fallback quando a API falha). */
    private fun buildLocalDescription(): String {
        // Builds sentences only from product fields, each clause added when its field is non-empty
        // or positive.
        val sb = StringBuilder()
        sb.append("O SOS Preço rastreou o preço de ${product.title}")
        if (product.shopName.isNotEmpty()) sb.append(", vendido por ${product.shopName}")
        sb.append(" na Shopee.")
        // Unlike `bindProduct`, this only requires a positive old price, not one above the current
        // price.
        if (product.discount > 0 && product.priceOld > 0) {
            sb.append(" O produto está com ${product.discount}% de desconto, de ${product.priceOld.toBRL()} por ${product.price.toBRL()}.")
        }
        if (product.sales > 0) {
            sb.append(" Já são ${formatSales(product.sales)} unidades vendidas")
            if (product.rating > 0) sb.append(" com nota ${"%.1f".format(product.rating)} de 5.")
            else sb.append(".")
        }
        sb.append(" Ative um alerta de preço para ser notificado quando o valor baixar.")
        return sb.toString()
    }

    private fun bindAlertSection() {
        // Alerts are stored as product-id strings in the session.
        val alertKey = product.id.toString()
        val isAlerted = session.getAlertIds().contains(alertKey)
        updateAlertUI(isAlerted)

        // The click handler rereads the stored ids rather than using `isAlerted`, because each
        // toggle changes them after binding.
        binding.btnAlert.setOnClickListener {
            // Alterna o alerta deste produto e sincroniza com o backend
            ensureNameThen(AlertToggleAction(this, alertKey))
        }
    }

    /**
     * Garante que há um nome salvo antes de executar a ação; se não houver,
     * pede o nome num diálogo e depois chama a ação original (ativar/remover).
     */
    private fun ensureNameThen(action: () -> Unit) {
        // With a stored name the action runs immediately and no dialog is shown.
        if (session.getDisplayName().isNotEmpty()) { action(); return }

        val dialogView = layoutInflater.inflate(R.layout.dialog_name_input, null)
        val input = dialogView.findViewById<TextInputEditText>(R.id.etName)
        // The positive button runs the action even when the typed name is blank; a blank name is
        // simply not saved.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogView)
            .setPositiveButton(getString(R.string.continuar)) { _, _ ->
                val name = input.text?.toString()?.trim().orEmpty()
                if (name.isNotEmpty()) session.saveGuestName(name)
                // The builder's buttons dismiss the dialog themselves; the keyboard path below
                // must call `dismiss` explicitly.
                action()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // Tecla "Concluído" do teclado também confirma
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val name = input.text?.toString()?.trim().orEmpty()
                if (name.isNotEmpty()) session.saveGuestName(name)
                // Dismisses before running the action so the dialog is gone when the alert UI
                // updates.
                dialog.dismiss()
                action()
                true
            } else false
        }

        dialog.show()
        input.requestFocus()
        // Abre o teclado sem a pessoa ter que tocar no campo
        input.postDelayed({
            // Posted 150 ms later so the dialog is showing and the field focused before the
            // keyboard is requested.
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }, 150)
    }

    /** Registra o token FCM no backend junto com os IDs de alerta atuais. */
    internal fun registerFcmWithAlerts() {
        // Without a stored push token nothing is sent; the local alert change still stands.
        val token = session.getFcmToken()
        if (token.isEmpty()) return
        // Sends the whole current alert-id list, not just the toggled one, so the backend
        // receives the full set each time; network failures are ignored by the extension.
        viewLifecycleOwner.lifecycleScope.launch { registerFcmWithAlerts(token) }
    }

    /**
     * Sets both the status text and the button label from one flag, so they always agree.
     */
    internal fun updateAlertUI(isAlerted: Boolean) {
        if (isAlerted) {
            binding.tvAlertStatus.text = getString(R.string.alerta_status_ativo)
            binding.btnAlert.text = getString(R.string.remover_alerta)
        } else {
            binding.tvAlertStatus.text = getString(R.string.alerta_status_inativo)
            binding.btnAlert.text = getString(R.string.ativar_alerta)
        }
    }

    /**
     * Counts of 1,000 and above become one decimal plus "k" in the default locale: 1500 gives 1.5
     * then "k", and 999 stays "999".
     */
    private fun formatSales(sales: Int): String {
        return if (sales >= 1_000) "%.1fk".format(sales / 1_000.0) else sales.toString()
    }

    /**
     * Dropping the binding releases the views. After this, the `binding` getter throws and pending
     * coroutines check `_binding` instead.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
