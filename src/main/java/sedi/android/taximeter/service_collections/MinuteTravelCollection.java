package sedi.android.taximeter.service_collections;

import java.text.ParseException;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

/**
 * Коллекция услуг поминутной стоимости
 */
public class MinuteTravelCollection extends ServiceCollectionBase<MinuteTravel> {

  /**
   * Создание
   * @param parameters Параметры
   * @throws ParseException Ошибка разбора услуг
   */
  public MinuteTravelCollection(QueryList<RawTariffParameter> parameters) throws ParseException {
    // Если значение не задано
    if (parameters == null)
      throw new NullPointerException("parameters");

    // Разбираем каждый сырой параметр
    for (RawTariffParameter dictionary : parameters.Where(new IWhere<RawTariffParameter>() {
      @Override
      public boolean Condition(RawTariffParameter dictionary) {
        // Each entry is parsed on its own. If its constructor throws, the stack trace is printed,
        // that entry is skipped and the rest still load.
        return dictionary.GetServiceType() == ServiceType.MinuteTravel;
      }
    })) {
      // Разбираем сырой параметр
      try
      {
        this.add(new MinuteTravel(dictionary));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
  }


  /**
   * Получение группы услуг
   * @return Группа услуг
   */
  @Override
  public GroupServiceType GetGroupService() {
    return GroupServiceType.MainCost;
  }

  /**
   * Получение единицы времени
   * @return Единица времени
   */
  @Override
  public ParameterMeasure GetParameterMeasure() {
    // Priced per minute, but grouped as MainCost together with HourTravelCollection.
    return ParameterMeasure.Min;
  }

  /**
   * Получение типа отсеиваемых услуг
   * @return Тип услуг
   */
  @Override
  public Class GetServiceType() {
    return MinuteTravel.class;
  }

  /**
   * Получение входных услуг
   * @return Услуги
   */
  @Override
  public QueryList<ICostService> GetServices() {
    // Returns a new list holding the same services typed as ICostService. The list itself is
    // independent of this collection.
    QueryList<ICostService> result = new QueryList<ICostService>();

    for (ICostService minuteWaiting : this)
      result.add(minuteWaiting);

    return result;
  }

  /**
   * Получение подходящего по времени экземпляра
   * @param date Дата и время
   * @param geoPoint Геоточка
   * @return Экземпляр
   */
  public MinuteTravel GetSuitableInstance(final DateTime date, final int geoPoint, final LatLong coordinate,
      boolean islowSpeed, GeoPointParameter transferGeoPoint, double clearDistance, double clearTime) {

    // An invalid coordinate returns null before any counts are refreshed, so every service keeps
    // the counts from its last call.
    if (!coordinate.isValid())
      return null;

    // A null transfer point selects plain-tariff services. The refresh of cached counts has to run
    // before the zero filter and the sort, because both read only the cached value.
    QueryList<MinuteTravel> services;

    // Если это обычный тариф
    if (transferGeoPoint == null) {
      // Получаем услуги
      services = this.Where(new IWhere<MinuteTravel>() {
        @Override
        public boolean Condition(MinuteTravel minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitWithoutTransferPoint();
        }
      });
    } else {
      // Получаем услуги для транзитных точек
      services = this.Where(new IWhere<MinuteTravel>() {
        @Override
        public boolean Condition(MinuteTravel minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitForTransferPoint(transferGeoPoint);
        }
      });
    }

    // Проходим по каждому экземпляру и проверяем
    for (MinuteTravel service : services)
      // Определяем кэшированное количество совпадений
      service.UpdateCacheCountMatches(date, geoPoint, coordinate, islowSpeed, transferGeoPoint, clearDistance, clearTime);

    // Получаем отфильтрованную коллекцию
    services = services.Where(new IWhere<MinuteTravel>() {
      @Override
      public boolean Condition(MinuteTravel minuteTravel) {
        // Оставляем услуги, у которых есть совпадения
        return minuteTravel.GetCacheCountMatches() != 0;
      }
    });

    // Сортируем услугу по количеству совпадений
    services = services.OrderByDescending(new IOrderBy<MinuteTravel>() {
      @Override
      public Comparable OrderBy(MinuteTravel minuteTravel) {
        // Sorted from most to fewest matches. FirstOrDefault takes the head, or sees an empty list
        // if every count was zero.
        return minuteTravel.GetCacheCountMatches();
      }
    });

    // Получение услуги с наибольшим числом совпадений
    return services.FirstOrDefault();
  }
}
