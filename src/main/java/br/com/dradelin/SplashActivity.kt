/*
 * Shows an animated launch screen, then opens MainActivity and passes along every extra the splash
 * received. onCreate takes one of two paths. With an open_url extra it waits 250 ms and leaves.
 * Otherwise one coroutine staggers the logo, rings, pulsing glow, texts and progress bar, then
 * plays an exit animation and navigates. Both paths run in lifecycleScope, so destroying the
 * activity cancels pending delays and navigation.
 */
package br.com.dradelin

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.dradelin.databinding.ActivitySplashBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Splash: logo, aneis com brilho pulsante de sirene, nome, tagline e barra de
 * progresso, seguidos de uma animacao de saida.
 * Respeita a entrada quando o app e aberto via link (open_url): exibe uma
 * transicao rapida e segue direto para o MainActivity.
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding
    /**
     * Kept so onDestroy can stop the endlessly repeating glow; it stays null on the open_url path.
     */
    private var glowAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Deep link / navegacao interna: splash mais curta para entrar logo.
        if (intent?.hasExtra("open_url") == true) {
            binding.splashLogo.alpha = 1f
            lifecycleScope.launch {
                delay(250)
                goToMain()
            }
            return
        }

        // The delays add up to 120+380+220+130+150+1150+300 = 2450 ms from launch until goToMain
        // runs.
        lifecycleScope.launch {
            delay(120)
            animateLogo()

            delay(380)
            // Mostra os aneis e inicia o brilho pulsante da sirene.
            binding.splashRings.animate().alpha(1f).setDuration(500).start()
            startSirenGlow()

            delay(220)
            slideIn(binding.tvSplashName)

            delay(130)
            slideIn(binding.tvSplashTagline)

            delay(150)
            binding.splashTrack.animate().alpha(1f).setDuration(250).start()
            // Putting the pivot at the left edge makes the bar grow rightward instead of from its
            // center.
            binding.splashBar.pivotX = 0f
            binding.splashBar.animate().scaleX(1f).setDuration(1050)
                .setInterpolator(DecelerateInterpolator(1.4f)).start()

            binding.tvSplashFooter.animate().alpha(1f).setDuration(600).start()

            // Waiting 1150 ms lets the 1050 ms bar animation finish before the exit starts.
            delay(1150)
            exitAnimation()
            // Matches the 300 ms exit animations, so they complete before the screen switches.
            delay(300)
            goToMain()
        }
    }

    private fun animateLogo() {
        binding.splashLogo.scaleX = 0.35f
        binding.splashLogo.scaleY = 0.35f
        binding.splashLogo.rotation = -14f
        binding.splashLogo.animate()
            .alpha(1f).scaleX(1f).scaleY(1f).rotation(0f)
            .setDuration(700)
            .setInterpolator(OvershootInterpolator(1.8f))
            .start()
    }

    /**
     * Faz o brilho pulsar continuamente (alpha e escala), como uma sirene.
     */
    private fun startSirenGlow() {
        // Five keyframes span each 1300 ms cycle, and the first and last values are equal, so
        // every repeat loops without a visible jump.
        glowAnimator = ObjectAnimator.ofPropertyValuesHolder(
            binding.splashGlow,
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.25f, 1f, 0.45f, 0.95f, 0.25f),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1.08f, 0.96f, 1.05f, 0.9f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1.08f, 0.96f, 1.05f, 0.9f)
        ).apply {
            duration = 1300
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    private fun slideIn(view: View) {
        // Converts 28 dp to pixels; at density 2.0 the view starts 56 px lower and rises to its
        // place.
        view.translationY = 28f * resources.displayMetrics.density
        view.animate()
            .alpha(1f).translationY(0f)
            .setDuration(520)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
    }

    private fun exitAnimation() {
        binding.splashLogo.animate().scaleX(1.18f).scaleY(1.18f)
            .setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        binding.splashContent.animate().alpha(0f).setDuration(300).start()
        binding.tvSplashFooter.animate().alpha(0f).setDuration(200).start()
    }

    private fun goToMain() {
        val next = Intent(this, MainActivity::class.java)
        // Forwarding the extras keeps open_url available to MainActivity.
        intent?.extras?.let { next.putExtras(it) }
        // With these flags, an existing MainActivity has the activities above it cleared and
        // receives this intent through onNewIntent instead of being recreated.
        next.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(next)
        overridePendingTransition(R.anim.main_enter, R.anim.splash_exit)
        // Finishing removes the splash from the back stack, so Back never returns to it.
        finish()
    }

    override fun onDestroy() {
        glowAnimator?.cancel()
        super.onDestroy()
    }
}
