/*
 * Gson target for the menu endpoint's answer, the list of top-level sections.
 */
package com.elbevio.malayalamnews.models

class ParentSectionResult(val data: List<ParentSection>?)
