package script

/** Scripts the browser runs on a page's video: 2x speed while a long press lasts, then back. */
object VideoScripts {
    /** Speeds the playing video up to 2x and returns {classId, originalPlaybackRate} to restore it with. */
    fun longPressScript() = "(function(){var vs=document.querySelectorAll('video'),v=null;" +
        "for(var i=0;i<vs.length;i++){if(!vs[i].paused){v=vs[i];break;}}if(!v)return null;" +
        "if(!v.dataset.speedId)v.dataset.speedId='v'+Date.now();var r=v.playbackRate;v.playbackRate=2;" +
        "return {classId:v.dataset.speedId,originalPlaybackRate:r};})()"

    /** Format string: the classId, then the rate to set back. */
    fun restoreScript() = "(function(){var v=document.querySelector('video[data-speed-id=\"%s\"]');if(v)v.playbackRate=%s;})()"
}
