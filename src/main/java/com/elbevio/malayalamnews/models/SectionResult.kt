package com.elbevio.malayalamnews.models

/**
 * A page of stories; total counts every story of the listing or search.
 */
class SectionResult(val data: List<Section>?, val total: Int?)
