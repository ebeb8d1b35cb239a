package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Below you can find the list of resources that let you work with this entity.
 */
internal object RelatedResourcesIntro : (GapDocStringBuilder) -> String {
   /**
    * The builder is not read, so this always yields the same sentence, which
    * RelatedResourcesChapter uses as its intro paragraph.
    */
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "Below you can find the list of resources that let you work with this entity."
   }
}
