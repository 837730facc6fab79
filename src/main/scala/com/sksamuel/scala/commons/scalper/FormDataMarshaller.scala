/*
 * Builds URL-encoded form bodies from maps, single pairs or ready-made strings, and parses such
 * bodies back. Parsing splits on '&', skips empty segments and decodes each key=value into a Map.
 * A Map target gets that map directly. Any other target is bound by writing the map as JSON and
 * reading it as T.
 */
package com.sksamuel.scala.commons.scalper

object FormDataMarshaller extends Marshaller {

  val utf8: String = "UTF-8"

  private val contentTypes = Set("x-www-form-urlencoded", "application/x-www-form-urlencoded")
  override def supports(contentType: String) = contentTypes contains contentType

  override def marshall(entity: Any) = entity match {
    // Keys become strings, so keys whose toString matches collapse into one entry.
    case map: Map[_, _] => UrlEncoder.encode(map.map(arg => (arg._1.toString, arg._2)))
    case pair: (_, _) => UrlEncoder.encode(Map(pair._1.toString -> pair._2))
    case str: String => str.getBytes(utf8)
    case _ => throw new UnsupportedOperationException
  }

  override def unmarshall[T: Manifest](bytes: Array[Byte]): T = {
    val map = new String(bytes, utf8).split('&').filter(_.nonEmpty).map { part =>
      // The limit of 2 keeps later '=' inside the value, so "a=b=c" gives ("a","b=c"). A segment
      // without '=' fails this match and throws.
      val Array(a, b) = part.split("=", 2).map(java.net.URLDecoder.decode(_, utf8))
      (a, b)
    }.toMap
    (manifest[T].runtimeClass match {
      case c if c == classOf[Map[_, _]] => map
      case c => JacksonJson.mapper.readValue[T](JacksonJson.mapper.writeValueAsBytes(map))
    }).asInstanceOf[T]
  }
  
  object UrlEncoder {
    import java.net.URLEncoder
    def encode(params: Map[String, Any]): Array[Byte] = {
      params.toList.map {
        // A null value encodes as "k=" with an empty value.
        case (k, v) => URLEncoder.encode(k, utf8) + '=' + Option(v).map(_.toString).map(URLEncoder.encode(_, utf8)).getOrElse("")
      }.mkString("&").getBytes(utf8)
    }
  }
}
