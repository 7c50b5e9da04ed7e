package sedi.android.taximeter.service_collections;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

/**
 * Коллекция услуг поминутного ожидания
 */
public class MinuteWaitingCollection extends ServiceCollectionBase<MinuteWaiting> {

  /**
   * Создание
   * @param parameters Параметры
   */
  public MinuteWaitingCollection(QueryList<RawTariffParameter> parameters) {
    // Если значение не задано
    if (parameters == null)
      throw new NullPointerException("parameters");

    // Разбираем каждый сырой параметр
    for (RawTariffParameter dictionary : parameters.Where(new IWhere<RawTariffParameter>() {
      @Override
      public boolean Condition(RawTariffParameter dictionary) {
        // Only MinuteWaiting entries are parsed. A failing entry throws out of the constructor and
        // no collection is built.
        return dictionary.GetServiceType() == ServiceType.MinuteWaiting;
      }
    })) {
      // Разбираем сырой параметр
      this.add(new MinuteWaiting(dictionary));
    }
  }

  /**
   * Получение группы услуг
   * @return Группа услуг
   */
  @Override
  public GroupServiceType GetGroupService() {
    // Waiting forms its own group, separate from the MainCost travel services, though it is also
    // measured in minutes.
    return GroupServiceType.Waiting;
  }

  /**
   * Получение единицы времени
   * @return Единица времени
   */
  @Override
  public ParameterMeasure GetParameterMeasure() {
    return ParameterMeasure.Min;
  }

  /**
   * Получение типа отсеиваемых услуг
   * @return Тип услуг
   */
  @Override
  public Class GetServiceType() {
    return MinuteWaiting.class;
  }

  /**
   * Получение входных услуг
   * @return Услуги
   */
  @Override
  public QueryList<ICostService> GetServices() {
    // Returns a new ICostService list. Its membership can change without affecting this
    // collection.
    QueryList<ICostService> result = new QueryList<ICostService>();

    for (ICostService minuteWaiting : this)
      result.add(minuteWaiting);

    return result;
  }

  /**
   * Получение подходящего по времени экземпляра
   * @param date Дата и время
   * @return Экземпляр
   */
  public MinuteWaiting GetSuitableInstance(final DateTime date, final LatLong coordinate, GeoPointParameter transferGeoPoint) {
    // Matching uses only the date, coordinate and transfer point. Counts are refreshed for
    // services that pass the geo filter, and the refresh must come before the zero filter and the
    // sort that read them.
    QueryList<MinuteWaiting> services;

    // Если это обычный тариф
    if (transferGeoPoint == null) {
      // Получаем услуги
      services = this.Where(new IWhere<MinuteWaiting>() {
        @Override
        public boolean Condition(MinuteWaiting minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitWithoutTransferPoint();
        }
      });
    } else {
      // Получаем услуги для транзитных точек
      services = this.Where(new IWhere<MinuteWaiting>() {
        @Override
        public boolean Condition(MinuteWaiting minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitForTransferPoint(transferGeoPoint);
        }
      });
    }

    // Проходим по каждому экземпляру и проверяем
    for (MinuteWaiting service : services)
      // Определяем кэшированное количество совпадений
      service.UpdateCacheCountMatches(date, coordinate, transferGeoPoint);

    // Получаем отфильтрованную коллекцию
    services = services.Where(new IWhere<MinuteWaiting>() {
      @Override
      public boolean Condition(MinuteWaiting minuteTravel) {
        // Оставляем услуги, у которых есть совпадения
        return minuteTravel.GetCacheCountMatches() != 0;
      }
    });

    // Сортируем услугу по количеству совпадений
    services = services.OrderByDescending(new IOrderBy<MinuteWaiting>() {
      @Override
      public Comparable OrderBy(MinuteWaiting minuteTravel) {
        // Descending by count, so the first element is the best match. FirstOrDefault gets an
        // empty list when nothing matched.
        return minuteTravel.GetCacheCountMatches();
      }
    });

    // Получение услуги с наибольшим числом совпадений
    return services.FirstOrDefault();
  }
}
