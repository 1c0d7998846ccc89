package unnamed

// Jumps the progress to full and then animates it back to zero
fun progressAnimation(progress: lo): suspend jj1.() -> Unit =
    {
        progress.f(1f)
        progress.d(0f, ProgressDefaults.animationSpec)
    }
