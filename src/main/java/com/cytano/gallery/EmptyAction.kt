package com.cytano.gallery

// Empty lambda that does nothing
internal object EmptyAction : Function0<Unit> {
    override fun invoke() = Unit
}
