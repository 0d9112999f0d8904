/*
 * Creates a record through the data source from a correlation id, flow type and message, saves the
 * returned body id in the store and maps the response into an Outcome of CreationResult. The
 * companion object holds static counters and key integers that its init block sets once per class
 * load. It also holds a routine that builds a string from a byte or short table. That routine
 * resolves helper methods by reflection and caches them in ReflectionCache.methods under fixed
 * integer keys. create also advances two of those static counters, so every instance shares them.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The three collaborators are fixed at construction and used only by create.
 */
internal class CreationRepositoryImpl(
    private val dataSource: CreationDataSource,
    private val mapper: CreationMapper,
    private val store: CreationStore
) : CreationRepository {
    companion object { private var decodeKey:ByteArray?=null
private var decodeSeed:Int=0
fun initKeys(){decodeKey=byteArrayOf()
decodeSeed=0xd1}
/**
 * These counters are updated only through % 128 steps, which keeps them within 0..127.
 */
private var indexA:Int=0
private var indexB:Int=0
private var stateA:Int=0
private var stateB:Int=0
private var keyOne:Int=0
private var keyTwo:Int=0
private var keyThree:Int=0
private var dataBytes:ByteArray?=null
private var fallbackShorts:ShortArray?=null

@JvmStatic
private fun initCache(){
indexA=0
indexB=1
stateA=0
stateB=1
keyOne=-221263759

keyTwo=-1189379355
keyThree=1719452461
dataBytes=ByteArray(0)
}
init{initKeys();initCache()}

// Decodes an obfuscated string into out[0]; the helper methods are looked up reflectively and cached.
@JvmStatic
private fun decodeText(position:Int,mask:Byte,offset:Int,chunkId:Short,swap:Int,out:Array<Any?>):Unit{
// _ctx carries the read index, the loop count and the current and previous character between
// steps.
val _ctx=DecodeState()
val _buffer=StringBuilder()
// Any throwable, including the wrapper that Method.invoke raises, is rethrown as its cause when it
// has one.
try{
// Reflection runs only when the cache misses; the resolved Method is stored under the same key, so
// later calls reuse it.
var _method=ReflectionCache.methods[-1125839853]
if(_method==null){
val _cls=ReflectionCache.loadClass(778-(ViewConfiguration.getKeyRepeatDelay() shr 16),(TextUtils.indexOf("",'0',0,0)+1).toChar(),(ViewConfiguration.getScrollBarSize() shr 8)+66) as Class<*>
_method=_cls.getMethod(decodeKeyString(-1,0,0),Int::class.java,Int::class.java)
ReflectionCache.methods[-1125839853]=_method}
// A result of -1 selects the dataBytes path; any other value selects the fallbackShorts path.
var _chunkSize=(_method as Method).invoke(null,swap,keyTwo) as Int
val _flag=if(_chunkSize==-1)1 else 0
if(_flag==1){
var _bytes=dataBytes
if(_bytes!=null){
val _step=indexB+51
indexA=_step%128
// Each byte goes through the reflected one-argument method into a fresh array, so dataBytes itself
// is left unchanged.
val _copy=ByteArray(_bytes.size)
for(_i in _bytes.indices){
var _byteMethod=ReflectionCache.methods[1596591555]
if(_byteMethod==null){
val _cls=ReflectionCache.loadClass(View.MeasureSpec.getMode(0)+1929,(TextUtils.indexOf("","")+53091).toChar(),(ViewConfiguration.getLongPressTimeout() shr 16)+40) as Class<*>
_byteMethod=_cls.getMethod(decodeKeyString(-1,0,0x37),Int::class.java)
ReflectionCache.methods[1596591555]=_byteMethod}
_copy[_i]=(_byteMethod as Method).invoke(null,_bytes[_i].toInt()) as Byte}
_bytes=_copy}
if(_bytes!=null){
val _step=indexA+53
indexB=_step%128
val _value:Int
// On the first call indexA becomes 52 and _step becomes 105. Because 105 is odd, the else branch
// runs.
if(_step%2==0){
val _source=dataBytes
var _indexMethod=ReflectionCache.methods[-1125839853]
if(_indexMethod==null){
val _timeout=ViewConfiguration.getGlobalActionKeyTimeout()
val _timeout2=ViewConfiguration.getGlobalActionKeyTimeout()
val _cls=ReflectionCache.loadClass(779-(if(_timeout<0L)-1 else if(_timeout==0L)0 else 1),((if(_timeout2<0L)-1 else if(_timeout2==0L)0 else 1)-1).toChar(),66-(ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
_indexMethod=_cls.getMethod(decodeKeyString(-1,0,0),Int::class.java,Int::class.java)
ReflectionCache.methods[-1125839853]=_indexMethod}
val _index=(_indexMethod as Method).invoke(null,offset,keyOne) as Int
_value=(_source!![_index]-5587536298087514862L).toInt().toByte()%(keyTwo%5587536298087514862L).toInt()
}else{
val _source=dataBytes
var _indexMethod=ReflectionCache.methods[-1125839853]
if(_indexMethod==null){
val _base=778-TextUtils.getOffsetBefore("",0)
val _ratio=TypedValue.complexToFloat(0)
val _cpuTime=android.os.Process.getElapsedCpuTime()
val _cls=ReflectionCache.loadClass(_base,(if(_ratio>0.0f)1 else if(_ratio==0.0f)0 else -1).toChar(),(if(_cpuTime<0L)-1 else if(_cpuTime==0L)0 else 1)+65) as Class<*>
_indexMethod=_cls.getMethod(decodeKeyString(-1,0,0),Int::class.java,Int::class.java)
ReflectionCache.methods[-1125839853]=_indexMethod}
val _index=(_indexMethod as Method).invoke(null,offset,keyOne) as Int
_value=(_source!![_index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()+(keyTwo.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()}
// The length is narrowed through Byte, so it lies in -128..127.
_chunkSize=_value.toByte().toInt()
}else{
_chunkSize=((fallbackShorts!![offset+(keyOne.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()+(keyTwo.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()}}
// Characters are produced only for a positive length; otherwise out[0] receives the still-empty
// buffer.
if(_chunkSize>0){_ctx.index=offset+_chunkSize-2+(keyOne.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()+(if(_flag!=0)1 else 0)
var _appendMethod=ReflectionCache.methods[1493736226]
if(_appendMethod==null){
val _cls=ReflectionCache.loadClass(1033-(ViewConfiguration.getScrollBarSize() shr 8),(35043-TextUtils.indexOf("","",0,0)).toChar(),MotionEvent.axisFromString("")+61) as Class<*>
_appendMethod=_cls.getMethod(decodeKeyString(-1,0,0x35),Any::class.java,Int::class.java,Int::class.java,Any::class.java)
ReflectionCache.methods[1493736226]=_appendMethod}
((_appendMethod as Method).invoke(null,_ctx,position,keyThree,_buffer) as StringBuilder).append(_ctx.current)
_ctx.previous=_ctx.current
var _decoded=dataBytes
if(_decoded!=null){
val _step=indexA+81
indexB=_step%128
val _copy=ByteArray(_decoded.size)
for(_i in _decoded.indices){_copy[_i]=(_decoded[_i].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()}
_decoded=_copy}
val _hasBytes=_decoded!=null
_ctx.count=1
// The loop starts at 1, so together with the first character it appends exactly _chunkSize
// characters. For example, a length of 3 gives one character plus two loop passes.
while(_ctx.count<_chunkSize){
if(_hasBytes){
val _step=indexA+17
indexB=_step%128
val _previous:Char
val _shifted:Int
if(_step%2==0){
val _source=dataBytes
val _position=_ctx.index
_ctx.index=_position*0
val _item=(_source!![_position]/5587536298087514862L).toInt().toByte()
_previous=_ctx.previous
_shifted=_item.toInt() shr chunkId.toInt()
}else{
val _item=(dataBytes!![_ctx.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
_previous=_ctx.previous
_shifted=_item+chunkId}
// Each character is the previous one plus a masked value, so an error in one step carries into
// every later character.
_ctx.current=_previous+(_shifted.toByte().toInt() xor mask.toInt())
}else{
val _item=(fallbackShorts!![_ctx.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
_ctx.current=_ctx.previous+((_item+chunkId).toShort().toInt() xor mask.toInt())}
_buffer.append(_ctx.current)
_ctx.previous=_ctx.current
_ctx.count++}}
out[0]=_buffer.toString()
}catch(_err:Throwable){throw _err.cause?:_err}}

// Builds a method name from the key bytes; each byte becomes one char.
@JvmStatic
private fun decodeKeyString(len:Int,code:Byte,chk:Short):String{
// The output length is 1 - code * 2. With code 0 the loop returns on its first pass, before it
// reads the key.
val _n=len+5
var _acc=120-chk
val _size=1-code*2
val _key=decodeKey
val _buf=ByteArray(_size)
val _max=_size-1
var _i=0
var _j=_n-1
if(_key==null){_acc=_j+_acc}
while(true){
_buf[_i]=_acc.toByte()
// Bytes are masked with 0xFF, so each one maps to a char in 0..255 rather than a negative value.
if(_i==_max){return String(CharArray(_buf.size){(_buf[it].toInt() and 0xFF).toChar()})}
_i++;_j++
_acc=_acc+_key!![_j]}}
}
    override suspend fun create(correlationId: String, flowType: String, message: String): Outcome<CreationResult> {
        // The counter is updated before the call, whatever the outcome.
        stateA = (stateB + 55) % 128
        // A failure from the data source is passed on with its error unchanged.
        return when (val creationResponse = dataSource.create(correlationId, flowType, message)) {
            is Outcome.Success -> {
                val counter = stateA + 95
                stateB = counter % 128
                // The id is saved before mapping, so it stays stored even when mapping yields
                // null.
                store.save(creationResponse.value.body.id)
                val result = CreationMapper.map(creationResponse.value)
                if (counter % 2 == 0) {
                    33 / 0
                }
                // A null mapping result becomes a Failure carrying a default ErrorInfo.
                result?.let {
                    Outcome.Success(it)
                } ?: run {
                    Outcome.Failure(ErrorInfo())
                }
            }
            is Outcome.Failure -> Outcome.Failure(creationResponse.error)
        }
    }}
