/*
 * A story linked under another: its id, title and image.
 */
package com.elbevio.malayalamnews.models

data class Related(val nodeID: String, val label: String?, val image: String?)
