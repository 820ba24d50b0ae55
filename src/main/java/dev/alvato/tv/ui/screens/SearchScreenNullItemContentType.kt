package dev.alvato.tv.ui.screens

// Default content type of an items list in SearchScreen: always null.
object SearchScreenNullItemContentType : H2.c_2 {
    /**
     * The item is ignored, so every entry shares one null content type.
     */
    override fun invoke(o: Any?): Void? = null
}
