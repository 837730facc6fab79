/*
 * Routes marshalling and unmarshalling to the first registered Marshaller that claims a media
 * type, giving None when none does. Instances never change; the with and without methods return
 * copies.
 */
package com.sksamuel.scala.commons.scalper

/**
 * A Scalper allows marshalling and unmarshalling of entities using various marshallers.
 */
case class Scalper(marshallers: Set[Marshaller]) {

  def supports(mediaType: String): Boolean = marshallers.exists(_.supports(mediaType))

  /**
   * When several marshallers support one media type, the Set's iteration order decides which is
   * used.
   */
  private def find(mediaType: String): Option[Marshaller] = marshallers.find(_.supports(mediaType))

  def marshall(entity: Any, mediaType: String): Option[Array[Byte]] = find(mediaType).map(_.marshall(entity))

  def unmarshall[T: Manifest](bytes: Array[Byte], mediaType: String): Option[T] = find(mediaType).map(_.unmarshall[T](bytes))

  def withMarshaller(marshaller: Marshaller): Scalper = copy(marshallers = marshallers + marshaller)
  /**
   * Whole marshallers are dropped, so removing "text/html" also removes StringMarshaller's
   * "text/plain" support.
   */
  def withoutMediaType(mediaType: String): Scalper = copy(marshallers = marshallers.filterNot(_.supports(mediaType)))
}

object Scalper {

  private val defaults = Set(
    JacksonXmlMarshaller,
    JacksonJsonMarshaller.default,
    ChillKyroMarshaller,
    ByteArrayMarshaller,
    FormDataMarshaller,
    StringMarshaller
  )

  def default: Scalper = new Scalper(defaults)
}
