package com.veltavex.Controls;

/**
 * gif的显示方式：解码完再播放 | 边解码边播放 | 先显示第一帧，解码完再播放
 */
enum DecodeMode
{
	WAIT_FINISH, SYNC_DECODER, COVER
}
