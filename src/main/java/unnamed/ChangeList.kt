/*
 * Holds a list of ChangeVoiceArgs so they travel as one value.
 */
package unnamed

import com.rennovel.voice.editor.ChangeVoiceArgs

public class ChangeList(public val changes: List<ChangeVoiceArgs>)
