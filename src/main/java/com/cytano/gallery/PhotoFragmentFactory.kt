/*
 * Supplier that builds a new PhotoFream each time it is invoked.
 */
package com.cytano.gallery

import com.cytano.gallery.activity.photo.PhotoFream

internal object PhotoFragmentFactory : () -> PhotoFream {
    override fun invoke(): PhotoFream = PhotoFream()
}
